/*
 * Holds the data returned by a successful switch: the fsUss and ussExtend strings, which Gson
 * fills from the matching JSON keys.
 */
package com.evrario.sffood.user.websdk.switchcompany.task

import com.google.gson.annotations.SerializedName

/**
 * 切换企业响应数据
 */
data class SwitchCompanyResult(
    @SerializedName("fsUss")
    val fsUss: String? = null,
    @SerializedName("ussExtend")
    val ussExtend: String? = null
) {
    // 文本形式使用模型名 SwitchCompanyResultModel
    override fun toString(): String {
        return "SwitchCompanyResultModel(fsUss=$fsUss, ussExtend=$ussExtend)"
    }
}
