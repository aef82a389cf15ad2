/*
 * Ties a request record to an OkHttp Call so that cancelling the record also cancels the call;
 * while the call is still null, cancelling only marks the task cancelled.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.Call

class OkRequestRecorder<RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>>(
    task: Task,
    callback: ((task: Task) -> Unit),
    internal var call: Call? = null
) : AbsRequestRecord<RequestData, Response, Task>(task, callback) {
    override fun cancelRequest(): Boolean {
        call?.cancel()
        return super.cancelRequest()
    }
}
