/*
 * Holds an upload response and exposes its image URL through the UrlModel and IModel interfaces.
 */
package com.evrario.lib.support.websdk.imageupload

import com.google.gson.annotations.SerializedName
import com.evrario.lib.nxdesignx.imguploader.view.UrlModel
import com.evrario.lib.support.websdk.network.IModel
import java.io.Serializable

data class UploadUrlModel(
        val errno: String?,
        val errmsg: String?,
        val data: ImageDataModel?
) : UrlModel, IModel {
    /**
     * Yields an empty string when data or its url is null.
     */
    override val url: String get() = data?.url.orEmpty()

    data class ImageDataModel constructor(
            @SerializedName("url")
            var url: String? = null
    ) : IModel, Serializable
}
