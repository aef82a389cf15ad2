/*
 * Gson-mapped result of a password login. It holds session fields, a company list, a change flag
 * with its token, and the enterprise verification flags, which it exposes by overriding the
 * EnterpriseAuthStatus properties. Every field is nullable and defaults to null, so any key
 * missing from the JSON leaves that property null.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName
import com.evrario.sffood.user.lib.model.BoolEnum

data class PwdLoginResultModel(
    @SerializedName("fsUss") val fsUss: String? = null,
    @SerializedName("ussExtend") val ussExtend: String? = null,
    @SerializedName("companyList") val companyList: List<CompanyItemModel>? = null,
    @SerializedName("isChange") val isChange: BoolEnum? = null,
    @SerializedName("changeToken") val changeToken: String? = null,
    @SerializedName("companyId") override val companyId: Long? = null,
    @SerializedName("employeeVerifyFlag") override val employeeVerifyFlag: BoolEnum? = null,
    @SerializedName("authInfoSubmitted") override val authInfoSubmitted: BoolEnum? = null,
    @SerializedName("jobNumberVerifyFlag") override val jobNumberVerifyFlag: BoolEnum? = null,
    @SerializedName("employeeNameVerifyFlag") override val employeeNameVerifyFlag: BoolEnum? = null
) : EnterpriseAuthStatus
