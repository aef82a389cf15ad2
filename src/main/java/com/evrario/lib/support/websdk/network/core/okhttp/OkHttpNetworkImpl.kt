/*
 * Plugs OkHttp into NetworkLib: requests run through the single OkExecutor object. Each call to
 * getRequestRecord or getTaskOperator creates a new OkRequestRecorder or OkTaskOperator for the
 * given task or name.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.NetworkLib
import com.evrario.lib.support.websdk.network.core.executor.IExecutor
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.params.SealedRequestParams

internal class OkHttpNetworkImpl : NetworkLib() {
    /**
     * The getter returns the object itself, so every instance shares one executor and its
     * main-thread handler.
     */
    override val executor: IExecutor
        get() = OkExecutor

    override fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> getRequestRecord(
        task: Task,
        callback: Task.() -> Unit
    ): AbsRequestRecord<RequestData, Response, Task> {
        return OkRequestRecorder(task, callback)
    }

    override fun getTaskOperator(name: String?): AbsTaskOperator {
        return OkTaskOperator(name)
    }
}
