/*
 * Gson-mapped SMS response carrying a self-registration token and a count, both nullable when
 * absent.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName

data class SmsResponseModel(
    @SerializedName("selfRegistrationToken") val selfRegistrationToken: String? = null,
    @SerializedName("count") val count: Int? = null
)
