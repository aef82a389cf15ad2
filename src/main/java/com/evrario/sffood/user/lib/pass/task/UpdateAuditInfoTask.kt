/*
 * Defines a request that posts an employee's authentication details as JSON to the
 * update-auth-info path and expects a BaseResponseModel2 wrapping a Boolean.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams
import com.evrario.sffood.user.lib.pass.login.AuditType

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class UpdateAuditInfoTask : BaseNetworkRequest<UpdateAuditInfoTask.Parameters, BaseResponseModel2<Boolean>>() {

    /**
     * companyId, authChannel and appAuthId must be given, while the email, email code, name, phone
     * and job number are nullable, so a caller may leave any of those five null.
     */
    class Parameters(
            val companyId: Long,
            val employeeEmail: String?,
            val emailCode: String?,
            val employeeName: String?,
            val employeePhone: String?,
            val jobNumber: String?,
            val authChannel: AuditType,
            val appAuthId: String
    ) : BaseRequestParams() {
        override fun getPath() = "/fsweb/userapp/user/number/updateAuthInfo"
    }
}
