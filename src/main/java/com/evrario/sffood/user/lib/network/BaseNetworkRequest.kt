/*
 * Base for request tasks whose response type extends BaseResponseModel2; every subclass returns
 * the one SharedCookieJar, so all such requests share cookies.
 */
package com.evrario.sffood.user.lib.network

import com.solrodor.cookie.SharedCookieJar
import com.evrario.network.request.RequestTask
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import okhttp3.CookieJar

abstract class BaseNetworkRequest<RequestData : BaseRequestParams, Response : BaseResponseModel2<*>> :
        RequestTask<RequestData, Response>() {
    private val cookieJar: CookieJar = SharedCookieJar
    override fun getCookieJar(): CookieJar? {
        return cookieJar
    }
}
