/*
 * Abstract source of task executors, where create() always returns the OkHttp-based
 * DefaultClientFactory.
 */
package com.evrario.network2.engine

import com.evrario.network2.engine.api.TaskExecutor
import com.evrario.network2.engine.impl.okhttp.DefaultClientFactory

abstract class ClientFactory {

    companion object {
        fun create(): ClientFactory {
            return DefaultClientFactory()
        }
    }

    abstract fun createExecutor(): TaskExecutor
}
