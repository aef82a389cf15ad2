/*
 * Holds the payload of the company list response, which Gson fills from the companyList key; if
 * the key is missing, the list stays null.
 */
package com.evrario.sffood.user.websdk.switchcompany.task

import com.google.gson.annotations.SerializedName
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel

data class SwitchCompanyListResult(
    @SerializedName("companyList")
    val companyList: List<CompanyItemModel>? = null
) {
    // 文本形式使用模型名 SwitchCompanyListResultModel
    override fun toString(): String {
        return "SwitchCompanyListResultModel(companyList=$companyList)"
    }
}
