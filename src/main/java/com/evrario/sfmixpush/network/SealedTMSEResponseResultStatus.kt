package com.evrario.sfmixpush.network

/**
 * Outcome of a BaseHttpTask: Success with the parsed response, or ResultError with a code and
 * message. Because the class is sealed, a when over it needs no else branch.
 */
sealed class SealedTMSEResponseResultStatus<Response> {

    /**
     * 业务请求成功
     */
    class Success<Response>(val response: Response) : SealedTMSEResponseResultStatus<Response>()

    /**
     * 错误响应，及业务请求失败
     */
    class ResultError<Response>(
        val errNo: Int,
        val errMsg: String
    ) : SealedTMSEResponseResultStatus<Response>()
}
