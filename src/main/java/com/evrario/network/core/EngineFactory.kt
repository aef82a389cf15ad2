/*
 * Supplies the network engine: create always returns an OkHttpEngineFactory, whose createExecutor
 * hands out the request executor.
 */
package com.evrario.network.core

import com.evrario.network.core.executor.RequestExecutor
import com.evrario.network.core.okhttp.OkHttpEngineFactory

abstract class EngineFactory {
    companion object {
        fun create(): EngineFactory? {
            return OkHttpEngineFactory()
        }
    }

    abstract fun createExecutor(): RequestExecutor?
}
