/*
 * Defines the JSON POST that fetches a verification code as a CaptchaModel.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class GetCaptchaTask : BaseNetworkRequest<GetCaptchaTask.Parameters, BaseResponseModel2<CaptchaModel>>() {
    /**
     * Has no fields, so the request carries only its path.
     */
    class Parameters : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/getVerifyCode"
    }
}
