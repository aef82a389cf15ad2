/*
 * Defines the JSON POST that asks for an email verification code and returns a SmsResponseModel.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class SendEmailSmsCodeTask : BaseNetworkRequest<SendEmailSmsCodeTask.Parameters, BaseResponseModel2<SmsResponseModel>>() {
    /**
     * Carries only the email address; unlike SendEmailLoginSmsCodeTask it has no type field and
     * uses a different path.
     */
    class Parameters(
        val email: String
    ) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/email/emailAuthCode"
    }
}
