/*
 * Gson-mapped, serializable image upload settings, including request headers from which the cookie
 * is read.
 */
package com.evrario.lib.support.websdk.model.protocol

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashMap

data class ImageUploadParamsModel(
    @SerializedName("maxCount")
    val maxCount: String? = null,
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("uploadFileName")
    val uploadFileName: String? = null,
    @SerializedName("commitBtnText")
    val commitBtnText: String? = null,
    @SerializedName("header")
    val headerMap: HashMap<String, String>? = null
) : Serializable {

    fun getCookie(): String? {
        // The key must be exactly "Cookie"; the result is null when the map or the entry is
        // missing.
        return headerMap?.get("Cookie")
    }
}
