/*
 * Defines the JSON POST that looks up manager information for a company and returns a
 * ManagerInfoModel.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class GetManagerInfoTask : BaseNetworkRequest<GetManagerInfoTask.Parameters, BaseResponseModel2<ManagerInfoModel>>() {
    /**
     * The company is named by its short name, the same key MobileRegisterTask and PwdLoginTask
     * take, not by a company id.
     */
    class Parameters(
        val companyShortName: String
    ) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/common/getManagerInfo"
    }
}
