/*
 * Base for POST tasks that turns the inherited request's outcome into a
 * SealedTMSEResponseResultStatus held in resultStatus. No response gives ERR_NET_ERROR. A response
 * with a nonzero errNo gives an error carrying that code and message. errNo 0 gives Success
 * wrapping the response, so callers match on resultStatus once execute has returned.
 */
package com.evrario.sfmixpush.network

import com.evrario.network2.anno.RequestMethod2
import com.evrario.network2.anno.RequestMethodEnum
import com.evrario.network2.response.NetworkTask

@RequestMethod2(method = RequestMethodEnum.POST)
abstract class BaseHttpTask<RequestData : BaseRequestParameters, Response : BaseResponseModel<*>> :
    NetworkTask<RequestData, Response>() {

    /**
     * Starts as a network error so a task whose response never arrives still reads as failed; only
     * execute replaces it, before the launcher's callback reads it.
     */
    var resultStatus: SealedTMSEResponseResultStatus<Response> =
        SealedTMSEResponseResultStatus.ResultError(ERR_NET_ERROR, "网络请求失败")

    override fun doBeforeExecute() {
        super.doBeforeExecute()
    }

    override fun execute() {
        super.execute()
        // The mapping runs after super.execute, so it sees whatever response that call left
        // behind.
        resultStatus = if (response == null) {
            SealedTMSEResponseResultStatus.ResultError(ERR_NET_ERROR, "网络请求失败")
        } else {
            when {
                response == null -> SealedTMSEResponseResultStatus.ResultError(ERR_DATA_ERROR, "数据解析失败")
                // errNo defaults to -1 in BaseResponseModel, so a body with no errno field also
                // lands here as an error (-1, "未知错误" when errmsg is null too).
                response!!.errNo != 0 -> SealedTMSEResponseResultStatus.ResultError(
                    response!!.errNo,
                    response!!.errMsg ?: "未知错误"
                )
                else -> SealedTMSEResponseResultStatus.Success(response!!)
            }
        }
    }

    companion object {

        const val ERR_DATA_ERROR = Int.MAX_VALUE - 1   // 错误响应，错误码：2147483646
        const val ERR_NET_ERROR = Int.MAX_VALUE - 2     // 错误响应，错误码：2147483645
    }
}
