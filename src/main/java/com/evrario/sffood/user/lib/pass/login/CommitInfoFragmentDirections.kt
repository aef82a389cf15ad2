package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evrario.sffood.user.lib.pass.R

class CommitInfoFragmentDirections private constructor() {

    private data class ActionToAuditResult(
        val email: String?,
        val phone: String?,
        val jobNum: String?,
        val companyId: String,
        val auditType: AuditType
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_to_audit_result

        override fun getArguments(): Bundle = auditResultArguments(email, phone, jobNum, companyId, auditType)
    }

    companion object {
        fun actionToAuditResult(email: String?, phone: String?, jobNum: String?, companyId: String, auditType: AuditType): NavDirections =
            ActionToAuditResult(email, phone, jobNum, companyId, auditType)
    }
}
