/*
 * Defines a request that posts a phone number and a verification code as JSON to the phone login
 * path and expects a BaseResponseModel2 wrapping an SmsLoginResultModel.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class SmsLoginTask : BaseNetworkRequest<SmsLoginTask.Parameters, BaseResponseModel2<SmsLoginResultModel>>() {
    /**
     * Both fields are non-null, so a caller must supply a code string before it can build a
     * request, and nothing here checks the code's content.
     */
    class Parameters(
            val phone: String,
            val code: String
    ) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/middle/phone/login"
    }
}
