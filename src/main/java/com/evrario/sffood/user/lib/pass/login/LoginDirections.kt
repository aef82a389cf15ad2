/*
 * Forwards each login-page navigation call unchanged to LoginFragmentDirections' companion, so
 * every action carries loginFragment's action ids and bundle keys. Pages reach it through the
 * single factory instance. Because the ids are loginFragment's, navigating with them only resolves
 * while the current destination, or its graph, holds those actions.
 */
package com.evrario.sffood.user.lib.pass.login

import androidx.navigation.NavDirections
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel

/**
 * The call form the login pages use (LoginDirections.factory.toX); the actions are loginFragment's,
 * so the pages hosted in LoginFragment reach them. toSelectCompany is toChooseCompany.
 */
class LoginDirections private constructor() {

    fun toWeb(url: String, title: String): NavDirections = LoginFragmentDirections.toWeb(url, title)

    /**
     * companyList goes into the bundle as a Parcelable array, so CompanyItemModel must be
     * Parcelable.
     */
    fun toChooseCompany(
        companyList: Array<CompanyItemModel>, phone: String?, auditType: AuditType, email: String?, jobNumber: String?
    ): NavDirections = LoginFragmentDirections.toChooseCompany(companyList, phone, auditType, email, jobNumber)

    fun toSelectCompany(
        companyList: Array<CompanyItemModel>, phone: String?, auditType: AuditType, email: String?, jobNumber: String?
    ): NavDirections = toChooseCompany(companyList, phone, auditType, email, jobNumber)

    /**
     * All four arguments are required and go into the bundle as strings under their parameter
     * names.
     */
    fun toModifyPwd(companyId: String, jobNumber: String, oldPwd: String, changeToken: String): NavDirections =
        LoginFragmentDirections.toModifyPwd(companyId, jobNumber, oldPwd, changeToken)

    fun toAuditResult(email: String?, phone: String?, jobNum: String?, companyId: String, auditType: AuditType): NavDirections =
        LoginFragmentDirections.toAuditResult(email, phone, jobNum, companyId, auditType)

    fun toCommitInfo(
        isNeedJobNum: Boolean, isNeedName: Boolean, companyId: Long, phone: String?,
        auditType: AuditType, email: String?, jobNum: String?
    ): NavDirections = LoginFragmentDirections.toCommitInfo(isNeedJobNum, isNeedName, companyId, phone, auditType, email, jobNum)

    /**
     * selfRegistrationToken is required while phone and email may be null; each is stored under
     * its own name.
     */
    fun toMobileAuth(phone: String?, email: String?, auditType: AuditType, selfRegistrationToken: String): NavDirections =
        LoginFragmentDirections.toMobileAuth(phone, email, auditType, selfRegistrationToken)

    companion object {
        val factory = LoginDirections()
    }
}
