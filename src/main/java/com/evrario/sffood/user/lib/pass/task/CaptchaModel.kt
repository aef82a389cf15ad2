/*
 * Pairs a url with a token, both mapped from JSON by Gson; either stays null when its key is
 * absent.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName

data class CaptchaModel(
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("token")
        val token: String? = null
)
