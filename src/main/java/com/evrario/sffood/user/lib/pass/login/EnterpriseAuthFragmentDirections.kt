package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evrario.sffood.user.lib.pass.R

/**
 * enterpriseAuthFragment's actions, called as EnterpriseAuthFragmentDirections.factory.actionToX.
 */
class EnterpriseAuthFragmentDirections private constructor() {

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

    private data class ActionToCommitInfo(
        val isNeedJobNum: Boolean,
        val isNeedName: Boolean,
        val companyId: Long,
        val phone: String?,
        val auditType: AuditType,
        val email: String?,
        val jobNum: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_to_commit_info

        override fun getArguments(): Bundle =
            commitInfoArguments(isNeedJobNum, isNeedName, companyId, phone, auditType, email, jobNum)
    }

    fun actionToAuditResult(email: String?, phone: String?, jobNum: String?, companyId: String, auditType: AuditType): NavDirections =
        ActionToAuditResult(email, phone, jobNum, companyId, auditType)

    fun actionToCommitInfo(
        isNeedJobNum: Boolean, isNeedName: Boolean, companyId: Long, phone: String?,
        auditType: AuditType, email: String?, jobNum: String?
    ): NavDirections = ActionToCommitInfo(isNeedJobNum, isNeedName, companyId, phone, auditType, email, jobNum)

    fun actionToMain(): NavDirections = ActionOnlyNavDirections(R.id.action_to_main)

    companion object {
        val factory = EnterpriseAuthFragmentDirections()
    }
}
