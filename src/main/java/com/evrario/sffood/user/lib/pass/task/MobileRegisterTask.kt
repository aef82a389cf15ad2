/*
 * Defines the self-registration call, a JSON POST that returns an EnterpriseAuthStatusModel. The
 * Parameters take a company short name, a registration token, an optional phone or email, and an
 * AuditType that picks the endpoint.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams
import com.evrario.sffood.user.lib.pass.login.AuditType

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class MobileRegisterTask : BaseNetworkRequest<MobileRegisterTask.Parameters, BaseResponseModel2<EnterpriseAuthStatusModel>>() {
    class Parameters(
        val companyShortName: String,
        val phone: String? = null,
        val email: String? = null,
        val selfRegistrationToken: String,
        val auditType: AuditType
    ) : BaseRequestParams() {
        override fun getPath(): String {
            // Only Mobile and Email have routes here; unlike ChooseCompanyTask there is no JobNum
            // branch, so JobNum or any other value gives an empty path.
            return when (auditType) {
                AuditType.Mobile -> "/fsweb/userapp/user/phone/selfRegistration"
                AuditType.Email -> "/fsweb/userapp/user/email/selfRegistration"
                else -> ""
            }
        }
    }
}
