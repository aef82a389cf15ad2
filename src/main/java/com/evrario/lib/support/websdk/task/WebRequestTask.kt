/*
 * Sends a request whose URL, method type, headers, content type and body all come from the caller,
 * and reads the reply as a BaseResponseModel of Any.
 */
package com.evrario.lib.support.websdk.task

import com.solrodor.cookie.SharedCookieJar
import com.evrario.lib.support.websdk.network.BaseResponseModel
import com.evrario.lib.support.websdk.network.SFTask
import com.evrario.lib.support.websdk.params.SealedRequestParams
import okhttp3.CookieJar

class WebRequestTask : SFTask<WebRequestTask.Params, BaseResponseModel<Any>>() {
    /**
     * Returns the same SharedCookieJar object on every read, so each request shares one cookie
     * store.
     */
    override val cookieJar: CookieJar
        get() = SharedCookieJar

    /**
     * Each field overrides a member of the customizable request parameters.
     */
    data class Params(override val url: String,
                      override val type: String,
                      override val header: Map<String, String>,
                      override val contentType: String,
                      override val body: String) : SealedRequestParams.AbsCustamizeRequestParams()

}
