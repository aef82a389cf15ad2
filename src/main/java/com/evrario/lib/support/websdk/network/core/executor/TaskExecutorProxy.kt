/*
 * Singleton IExecutor that forwards every call to the executor of NetworkLib.networkImpl. Callers
 * can run tasks without naming the backend.
 */
package com.evrario.lib.support.websdk.network.core.executor

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.NetworkLib
import com.evrario.lib.support.websdk.params.SealedRequestParams

internal object TaskExecutorProxy : IExecutor {
    override fun <RequestData : SealedRequestParams, T, Task : SFTask<RequestData, T>> execute(
            task: Task,
            callback: (Task.() -> Unit)
    ): Any {
        // Each call reads networkImpl again, which builds a new backend before taking its
        // executor.
        return NetworkLib.networkImpl.executor.execute(task, callback)
    }
}
