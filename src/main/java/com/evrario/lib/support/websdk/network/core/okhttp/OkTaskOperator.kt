/*
 * Operator that, after the base handling, stores the value passed back from request execution in
 * an OkRequestRecorder's call, so a later cancel can reach the OkHttp Call.
 */
package com.evrario.lib.support.websdk.network.core.okhttp

import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.network.core.operator.AbsTaskOperator
import com.evrario.lib.support.websdk.network.core.recorder.AbsRequestRecord
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.Call

open class OkTaskOperator(tag: String? = null) : AbsTaskOperator(tag) {

    override fun <RequestData : SealedRequestParams, Response, Task : SFTask<RequestData, Response>> executeResultFun(
        absRecord: AbsRequestRecord<RequestData, Response, Task>,
        p1: Any?
    ) {
        // p1 must be null or a Call, or the cast throws; records of other types are left
        // untouched.
        super.executeResultFun(absRecord, p1)
        (absRecord as? OkRequestRecorder)?.call = p1 as Call?
    }
}
