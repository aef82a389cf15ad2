/*
 * Builds the NavDirections for every action leaving loginFragment. Each companion factory wraps
 * its arguments in a direction object: getActionId names the action, and getArguments packs a
 * Bundle under the keys the destination screens read. Four actions use private classes here. The
 * audit-result and commit-info actions use the shared AuditResultDirections and
 * CommitInfoDirections, which take the action id as a value so other screens can reuse them with
 * their own ids. Nullable String arguments are written as null entries, not left out.
 */
package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import androidx.navigation.NavDirections
import com.evrario.sffood.user.lib.pass.R
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel

/**
 * The login graph's actions from loginFragment, in the Safe-Args form; argument keys are the
 * destination Args' names.
 */
class LoginFragmentDirections private constructor() {

    /**
     * Data-class equality covers url and title only; the action id is fixed by the class.
     */
    private data class ToWeb(val url: String, val title: String) : NavDirections {
        override fun getActionId(): Int = R.id.toWeb

        /**
         * A new Bundle is built on every call, so a caller changing one result does not affect
         * later ones.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("url", this.url)
            result.putString("title", this.title)
            return result
        }
    }

    /**
     * A plain class, unlike the others here, so equality is by identity. A data class would
     * compare the array field by reference anyway.
     */
    private class ToChooseCompany(
        val companyList: Array<CompanyItemModel>,
        val phone: String?,
        val auditType: AuditType,
        val email: String?,
        val jobNumber: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.toChooseCompany

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putParcelableArray("companyList", this.companyList)
            result.putString("phone", this.phone)
            // AuditType goes in as Serializable, so the reader must use getSerializable and cast
            // it back.
            result.putSerializable("auditType", this.auditType)
            result.putString("email", this.email)
            result.putString("jobNumber", this.jobNumber)
            return result
        }
    }

    /**
     * All four fields are non-null, so the destination finds every key set to a string.
     */
    private data class ToModifyPwd(
        val companyId: String,
        val jobNumber: String,
        val oldPwd: String,
        val changeToken: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.toModifyPwd

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("companyId", this.companyId)
            result.putString("jobNumber", this.jobNumber)
            result.putString("oldPwd", this.oldPwd)
            result.putString("changeToken", this.changeToken)
            return result
        }
    }

    private data class ToMobileAuth(
        val phone: String?,
        val email: String?,
        val auditType: AuditType,
        val selfRegistrationToken: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.toMobileAuth

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("phone", this.phone)
            result.putString("email", this.email)
            result.putSerializable("auditType", this.auditType)
            result.putString("selfRegistrationToken", this.selfRegistrationToken)
            return result
        }
    }

    /**
     * The only way to build these directions, since the constructor is private. Each factory
     * returns plain NavDirections, so callers never depend on the private classes.
     */
    companion object {
        fun toWeb(url: String, title: String): NavDirections = ToWeb(url, title)

        fun toChooseCompany(
            companyList: Array<CompanyItemModel>,
            phone: String?,
            auditType: AuditType,
            email: String?,
            jobNumber: String?
        ): NavDirections = ToChooseCompany(companyList, phone, auditType, email, jobNumber)

        fun toModifyPwd(companyId: String, jobNumber: String, oldPwd: String, changeToken: String): NavDirections =
            ToModifyPwd(companyId, jobNumber, oldPwd, changeToken)

        /**
         * Reuses AuditResultDirections with this graph's R.id.toAuditResult.
         * CommitInfoFragmentDirections and EnterpriseAuthFragmentDirections build the same class
         * with R.id.action_to_audit_result.
         */
        fun toAuditResult(email: String?, phone: String?, jobNum: String?, companyId: String, auditType: AuditType): NavDirections =
            AuditResultDirections(R.id.toAuditResult, email, phone, jobNum, companyId, auditType)

        /**
         * companyId is a Long here but a String for the audit result, and the bundle keeps each as
         * its own type.
         */
        fun toCommitInfo(
            isNeedJobNum: Boolean,
            isNeedName: Boolean,
            companyId: Long,
            phone: String?,
            auditType: AuditType,
            email: String?,
            jobNum: String?
        ): NavDirections = CommitInfoDirections(R.id.toCommitInfo, isNeedJobNum, isNeedName, companyId, phone, auditType, email, jobNum)

        fun toMobileAuth(phone: String?, email: String?, auditType: AuditType, selfRegistrationToken: String): NavDirections =
            ToMobileAuth(phone, email, auditType, selfRegistrationToken)
    }
}

/** An action to the audit result, with AuditResultFragmentArgs' bundle. */
internal data class AuditResultDirections(
    private val action: Int,
    val email: String?,
    val phone: String?,
    val jobNum: String?,
    val companyId: String,
    val auditType: AuditType
) : NavDirections {
    /**
     * Returns whatever id the builder passed. Equality includes the private action, so the same
     * arguments under two action ids are not equal.
     */
    override fun getActionId(): Int = action

    /**
     * The key here is jobNum, while the choose-company and modify-password actions use jobNumber;
     * each screen must read the key its action wrote.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("email", email)
        result.putString("phone", phone)
        result.putString("jobNum", jobNum)
        result.putString("companyId", companyId)
        result.putSerializable("auditType", auditType)
        return result
    }
}

/** An action to commit info, with CommitInfoFragmentArgs' bundle. */
internal data class CommitInfoDirections(
    private val action: Int,
    val isNeedJobNum: Boolean,
    val isNeedName: Boolean,
    val companyId: Long,
    val phone: String?,
    val auditType: AuditType,
    val email: String?,
    val jobNum: String?
) : NavDirections {
    override fun getActionId(): Int = action

    /**
     * Every key is written on each call, including null strings, so a reader finds each key
     * present even when its value is null.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("isNeedJobNum", isNeedJobNum)
        result.putBoolean("isNeedName", isNeedName)
        // companyId is stored with putLong, so reading it with getString gives null.
        result.putLong("companyId", companyId)
        result.putString("phone", phone)
        result.putSerializable("auditType", auditType)
        result.putString("email", email)
        result.putString("jobNum", jobNum)
        return result
    }
}
