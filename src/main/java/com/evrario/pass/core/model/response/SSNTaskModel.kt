package com.evrario.pass.core.model.response

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable because the server may omit either.
 */
data class SSNTaskModel(
    @SerializedName("uname")
    val uname: String?,
    @SerializedName("phone")
    val phone: String?
)
