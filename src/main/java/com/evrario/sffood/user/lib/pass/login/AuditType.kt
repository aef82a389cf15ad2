/*
 * Kinds of audit identifier; Gson maps them to and from the codes 1, 2 and 0.
 */
package com.evrario.sffood.user.lib.pass.login

import com.google.gson.annotations.SerializedName

enum class AuditType {
    @SerializedName("1")
    JobNum,

    @SerializedName("2")
    Email,

    @SerializedName("0")
    Mobile

}
