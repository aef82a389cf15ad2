package com.evrario.pass.core.model.response

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

/**
 * Only token and url carry serialized names; bitmap is left unset by the server and filled in
 * after download.
 */
data class CaptchaPicTaskModel(
    @SerializedName("token")
    val token: String?,
    @SerializedName("url")
    val url: String?,
    var bitmap: Bitmap?
)
