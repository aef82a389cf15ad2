/*
 * Defines the JSON POST that switches a user's authorised company and returns a
 * ChooseCompanyModel. One Parameters class holds company id, phone, email, job number and an
 * AuditType. The AuditType picks one of three endpoints at path time, so the same fields go to a
 * phone, email or job-number route.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams
import com.evrario.sffood.user.lib.pass.login.AuditType

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class ChooseCompanyTask : BaseNetworkRequest<ChooseCompanyTask.Parameters, BaseResponseModel2<ChooseCompanyModel>>() {
    class Parameters(
        val companyId: String,
        val phone: String,
        val email: String,
        val jobNumber: String,
        val auditType: AuditType
    ) : BaseRequestParams() {
        override fun getPath(): String {
            // getPath maps the auditType chosen at construction: Mobile goes to the phone route,
            // Email to the email route and JobNum to the number route. Any other value that
            // AuditType may have falls into else and gives an empty path.
            return when (auditType) {
                AuditType.Mobile -> "/fsweb/userapp/user/middle/phone/changeAuthCompany"
                AuditType.Email -> "/fsweb/userapp/user/middle/email/changeAuthCompany"
                AuditType.JobNum -> "/fsweb/userapp/user/middle/number/changeAuthCompany"
                else -> ""
            }
        }
    }
}
