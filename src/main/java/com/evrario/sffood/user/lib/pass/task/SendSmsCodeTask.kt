/*
 * Defines a request that posts a phone number as a JSON body to the send-verify-code path and
 * expects a BaseResponseModel2 wrapping an SmsResponseModel.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class SendSmsCodeTask : BaseNetworkRequest<SendSmsCodeTask.Parameters, BaseResponseModel2<SmsResponseModel>>() {
    /**
     * The phone string is passed through as given, and nothing here checks its format.
     */
    class Parameters(
            val phone: String
    ) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/new/sendVerifyCode"
    }
}
