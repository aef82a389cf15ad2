/*
 * Describes a GET request to /fsweb/userAppPrivacyAgreement on HostConfig.baseUrl whose response
 * is parsed as a list of PrivacyModel. Cookies go through the shared jar and no extra headers are
 * added.
 */
package com.evrario.sffood.user.support.privacy

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.network.params.RequestHeaders
import com.evrario.network.params.SealedRequestParams
import com.evrario.network.request.RequestTask
import com.evrario.sffood.user.lib.network.HostConfig
import com.solrodor.cookie.SharedCookieJar
import okhttp3.CookieJar

class PrivacyCheckTask : RequestTask<PrivacyCheckTask.Parameters, List<PrivacyModel>>() {
    /**
     * Returns the shared jar object, so its stored cookies are sent with this request.
     */
    override fun getCookieJar(): CookieJar? = SharedCookieJar

    @RequestMethod(requestMethod = RequestMethodEnum.GET)
    class Parameters : SealedRequestParams.AbsRequestParams() {
        override fun getHeaders(): RequestHeaders = RequestHeaders()
        override fun getHost(): String = HostConfig.baseUrl
        override fun getPath(): String = "/fsweb/userAppPrivacyAgreement"
    }
}
