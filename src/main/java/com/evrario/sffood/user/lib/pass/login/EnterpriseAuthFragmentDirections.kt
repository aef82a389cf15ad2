/*
 * Builds the enterprise-auth screen's actions as NavDirections under action_to_* ids. The actions
 * to the audit result and to commit info go through the shared AuditResultDirections and
 * CommitInfoDirections, and the action to main carries no arguments.
 */
package com.evrario.sffood.user.lib.pass.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evrario.sffood.user.lib.pass.R

/**
 * enterpriseAuthFragment's actions, called as EnterpriseAuthFragmentDirections.factory.actionToX.
 */
class EnterpriseAuthFragmentDirections private constructor() {

    /**
     * The id must name an action reachable from the current destination, or navigate throws.
     */
    fun actionToAuditResult(email: String?, phone: String?, jobNum: String?, companyId: String, auditType: AuditType): NavDirections =
        AuditResultDirections(R.id.action_to_audit_result, email, phone, jobNum, companyId, auditType)

    fun actionToCommitInfo(
        isNeedJobNum: Boolean, isNeedName: Boolean, companyId: Long, phone: String?,
        auditType: AuditType, email: String?, jobNum: String?
    ): NavDirections =
        CommitInfoDirections(R.id.action_to_commit_info, isNeedJobNum, isNeedName, companyId, phone, auditType, email, jobNum)

    fun actionToMain(): NavDirections = ActionOnlyNavDirections(R.id.action_to_main)

    companion object {
        val factory = EnterpriseAuthFragmentDirections()
    }
}
