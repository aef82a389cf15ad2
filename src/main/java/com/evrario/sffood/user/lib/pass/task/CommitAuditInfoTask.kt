/*
 * Defines the JSON POST that submits a user's review details and returns a Boolean payload. The
 * Parameters carry the company, the employee's name, job number, phone and optional email, and the
 * AuditType chosen as the auth channel.
 */
package com.evrario.sffood.user.lib.pass.task

import com.evrario.network.anno.RequestMethod
import com.evrario.network.anno.RequestMethodEnum
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.network.BaseNetworkRequest
import com.evrario.sffood.user.lib.network.BaseRequestParams
import com.evrario.sffood.user.lib.pass.login.AuditType

@RequestMethod(requestMethod = RequestMethodEnum.POST_JSON)
class CommitAuditInfoTask : BaseNetworkRequest<CommitAuditInfoTask.Parameters, BaseResponseModel2<Boolean>>() {
    /**
     * companyId is a Long here, while the other tasks in this package take it as a String.
     * employeeEmail is the only field that may be null.
     */
    class Parameters(
        val companyId: Long,
        val employeeEmail: String?,
        val employeeName: String,
        val jobNumber: String,
        val employeePhone: String,
        val authChannel: AuditType
    ) : BaseRequestParams() {
        /**
         * The path is fixed; authChannel travels as a value and does not choose the endpoint,
         * unlike in ChooseCompanyTask.
         */
        override fun getPath(): String {
            return "/fsweb/fs/fsh5web/shopping/web/user/createAuthInfo"
        }
    }
}
