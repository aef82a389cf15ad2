/*
 * Task base that shares one cookie jar across all requests and, after execution, turns the parsed
 * response envelope into a SealedResponseResultStatus kept in resultStatus for callers to read
 * once the task has run.
 */
package com.evrario.lib.support.websdk.network

import com.solrodor.cookie.SharedCookieJar
import okhttp3.CookieJar

abstract class BaseTask<RequestData : BaseRequestData, Response : BaseResponseModel<*>> : SFTask<RequestData, Response>() {

    /**
     * Starts as the network-error status, so a task whose completion step never ran still reads as
     * failed.
     */
    var resultStatus: SealedResponseResultStatus = SealedResponseResultStatus.ResultError(ERR_NET_ERROR, "网络请求失败")
    override val cookieJar: CookieJar
        get() = SharedCookieJar

    companion object {
        const val ERR_NET_ERROR = Integer.MAX_VALUE - 2

        //网络请求成功，但是解析失败
        const val ERR_DATA_ERROR = Integer.MAX_VALUE - 1
    }

    override fun doAfterExecute() {
        super.doAfterExecute()
        resultStatus = response?.run {
            if (response == null) {
                SealedResponseResultStatus.ResultError(ERR_DATA_ERROR, "数据解析失败")
            } else {
                // A non-zero errno, including the default -1, becomes an error carrying that code;
                // a null errmsg falls back to a generic text.
                if (errno != 0) SealedResponseResultStatus.ResultError(errno, errmsg ?: "未知错误")
                else SealedResponseResultStatus.Success
            }
        } ?: SealedResponseResultStatus.ResultError(ERR_NET_ERROR, "网络请求失败")
    }
}
