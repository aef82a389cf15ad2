/*
 * Defines the logout call, a JSON POST with no reply payload. Its Parameters take one name/value
 * pair and send it as the request's Cookie header, so the caller supplies the session cookie it
 * wants to end.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.network.params.RequestHeaders
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class LogoutTask : BaseNetworkRequest<LogoutTask.Parameters, BaseResponseModel2<Unit>>() {
    class Parameters(private val pair: Pair<String, String>) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/logout"
        /**
         * Builds a new RequestHeaders on each call and sets a single Cookie entry in it. For
         * example, Pair("SESSION", "abc") gives the header value SESSION=abc.
         */
        override fun getHeaders(): RequestHeaders {
            val headers = RequestHeaders()
            headers.headerMap["Cookie"] = "${pair.first}=${pair.second}"
            return headers
        }
    }
}
