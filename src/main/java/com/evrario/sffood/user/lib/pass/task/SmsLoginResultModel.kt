/*
 * Gson-mapped result of an SMS login, with the same session and company-list keys as the password
 * login, all nullable.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName

data class SmsLoginResultModel (
    @SerializedName("fsUss") val fsUss: String? = null,
    @SerializedName("ussExtend") val ussExtend: String? = null,
    @SerializedName("companyList") val companyList: MutableList<CompanyItemModel>? = null
)
