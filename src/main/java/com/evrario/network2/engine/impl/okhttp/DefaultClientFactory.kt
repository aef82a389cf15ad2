/*
 * Factory that hands out the single OkHttpTaskExecutor object and builds nothing new per call.
 */
package com.evrario.network2.engine.impl.okhttp

import com.evrario.network2.engine.ClientFactory
import com.evrario.network2.engine.api.TaskExecutor

class DefaultClientFactory : ClientFactory() {
    override fun createExecutor(): TaskExecutor {
        return OkHttpTaskExecutor
    }
}
