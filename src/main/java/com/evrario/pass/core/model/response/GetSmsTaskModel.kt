package com.evrario.pass.core.model.response

import com.google.gson.annotations.SerializedName

/**
 * Count arrives as text and is not parsed here, so it may be null or non-numeric.
 */
data class GetSmsTaskModel(
    @SerializedName("count")
    val count: String?
)
