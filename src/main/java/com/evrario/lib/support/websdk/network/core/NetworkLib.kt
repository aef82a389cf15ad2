/*
 * Abstract network backend. It supplies a request record for a task and callback, an executor, and
 * a task operator looked up by name. The companion hands out the OkHttp implementation.
 */
package com.evrario.lib.support.websdk.network.core

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.executor.IExecutor
import com.evrario.lib.support.websdk.network.core.okhttp.OkHttpNetworkImpl
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.params.SealedRequestParams

internal abstract class NetworkLib {
    abstract fun <RequestData : SealedRequestParams, T, Task : SFTask<RequestData, T>> getRequestRecord(task: Task, callback: ((Task) -> Unit)): AbsRequestRecord<RequestData, T, Task>

    abstract val executor: IExecutor

    abstract fun getTaskOperator(taskName: String?): AbsTaskOperator

    companion object {
        /**
         * This is a custom getter, not a stored value: each access builds a new OkHttpNetworkImpl,
         * so instances are never reused between reads.
         */
        val networkImpl: NetworkLib
            get() = OkHttpNetworkImpl()
    }
}
