/*
 * Plugs the OkHttp engine into EngineFactory by returning the shared OkHttpExecutor object from
 * createExecutor.
 */
package com.evrario.network.core.okhttp

import com.evrario.network.core.EngineFactory
import com.evrario.network.core.executor.RequestExecutor

class OkHttpEngineFactory : EngineFactory() {
    override fun createExecutor(): RequestExecutor? {
        return OkHttpExecutor
    }
}
