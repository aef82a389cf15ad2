/*
 * Declares the switch request: a POST_JSON call to the changeAuthCompany path, whose parameters
 * carry the chosen company id and auth channel. Its response is read as a wrapper around
 * SwitchCompanyResult.
 */
package com.evrario.sffood.user.websdk.switchcompany.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class SwitchCompanyTask : BaseNetworkRequest<SwitchCompanyTask.Parameters, BaseResponseModel2<SwitchCompanyResult>>() {

    class Parameters(
        val companyId: String? = null,
        val authChannel: String? = null
    ) : BaseRequestParams() {
        override fun getPath(): String {
            return "/fsweb/userapp/user/middle/changeAuthCompany"
        }
    }
}
