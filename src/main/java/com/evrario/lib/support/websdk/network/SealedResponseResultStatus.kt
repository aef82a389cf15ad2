package com.evrario.lib.support.websdk.network

/**
 * Outcome of a finished request: plain success, or an error with its code and message.
 */
sealed class SealedResponseResultStatus {
    //请求成功
    object Success : SealedResponseResultStatus()

    //带ErrorCode的返回值
    class ResultError(val errNo: Int, val errMsg: String) : SealedResponseResultStatus()
}
