/*
 * Gson-mapped upload reply whose url reads data.url, falling back to an empty string when data or
 * its url is null.
 */
package com.evrario.sffood.user.websdk.imageupload

import com.google.gson.annotations.SerializedName
import com.evrario.lib.nxdesignx.imguploader.view.UrlModel

import java.io.Serializable

data class UploadUrlModel(
    val errno: String?,
    val errmsg: String?,
    val data: ImageDataModel?
) : UrlModel {

    override val url: String
        get() = data?.url ?: ""

    data class ImageDataModel(
        @SerializedName("url")
        var url: String? = null
    ): Serializable
}
