/*
 * Review status values; with Gson each constant reads and writes as the string code on its
 * SerializedName ("0", "1" or "2"), not as its Kotlin name.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName

//审核结果类型
enum class AuditResult {
    @SerializedName("0")
    Auditing,//审核中

    @SerializedName("1")
    Success,//审核通过

    @SerializedName("2")
    Fail//审核不通过
}
