/*
 * Defines the JSON POST that fetches a user's review record for a company as an AuditInfoModel,
 * sent to one fixed path.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class GetAuditInfoTask : BaseNetworkRequest<GetAuditInfoTask.Parameters, BaseResponseModel2<AuditInfoModel>>() {
    /**
     * Only companyId is required; email, job number and phone may each be null, so a caller can
     * pass just the identifier it has.
     */
    class Parameters(
        val employeeEmail: String?,
        val jobNumber: String?,
        val companyId: String,
        val employeePhone: String?
    ) : BaseRequestParams() {
        override fun getPath(): String {
            return "/fsweb/fs/fsh5web/shopping/web/user/getAuthInfo"
        }
    }
}
