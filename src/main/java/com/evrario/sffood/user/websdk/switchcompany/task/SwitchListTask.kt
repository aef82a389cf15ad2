/*
 * Declares the company list request: a POST_JSON call with no parameters to the changeCompanyList
 * path. Its response wraps SwitchCompanyListResult, and fetchCompanyList reads companyList from
 * it.
 */
package com.evrario.sffood.user.websdk.switchcompany.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class SwitchListTask : BaseNetworkRequest<SwitchListTask.Parameters, BaseResponseModel2<SwitchCompanyListResult>>() {

    class Parameters : BaseRequestParams() {
        override fun getPath(): String {
            return "/fsweb/userapp/user/changeCompanyList"
        }
    }
}
