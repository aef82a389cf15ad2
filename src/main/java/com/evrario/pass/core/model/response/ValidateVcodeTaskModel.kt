package com.evrario.pass.core.model.response

import com.google.gson.annotations.SerializedName

/**
 * The token is nullable and not checked here, so callers must handle null.
 */
data class ValidateVcodeTaskModel(
    @SerializedName("token")
    val token: String?
)
