package com.evrario.lib.nxdesignx.imguploader.album

import android.net.Uri
import java.io.Serializable

/**
 * Serializable, so instances can be put in a Bundle or Intent.
 */
data class AlbumImageThumbnailModel(
    val _id: Int,
    val image_id: Int,
    val path: String,
    var uri: Uri,
    var isChosen: Boolean = false,
    var isFocus: Boolean = false
) : Serializable
