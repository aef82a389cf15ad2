/*
 * Builds the commit-info screen's one action, to the audit result, as an AuditResultDirections
 * under R.id.action_to_audit_result. The private constructor leaves only the companion to call.
 */
package com.evrario.sffood.user.lib.pass.login

import androidx.navigation.NavDirections
import com.evrario.sffood.user.lib.pass.R

class CommitInfoFragmentDirections private constructor() {

    companion object {
        fun actionToAuditResult(email: String?, phone: String?, jobNum: String?, companyId: String, auditType: AuditType): NavDirections =
            AuditResultDirections(R.id.action_to_audit_result, email, phone, jobNum, companyId, auditType)
    }
}
