/*
 * Defines the JSON POST that asks for an email login code and returns a SmsResponseModel. It takes
 * the address and a numeric type.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class SendEmailLoginSmsCodeTask : BaseNetworkRequest<SendEmailLoginSmsCodeTask.Parameters, BaseResponseModel2<SmsResponseModel>>() {
    companion object;

    /**
     * type is passed through as a raw Int with no check, so the caller must supply a value the
     * endpoint accepts.
     */
    class Parameters(
        val email: String,
        val type: Int
    ) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/email/authCode"
    }
}
