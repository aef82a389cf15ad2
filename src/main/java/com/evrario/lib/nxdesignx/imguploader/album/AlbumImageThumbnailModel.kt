package com.evrario.lib.nxdesignx.imguploader.album

import android.net.Uri
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Serializable, so instances can be put in a Bundle or Intent; the Uri, which is not, is written
 * as its string.
 */
data class AlbumImageThumbnailModel(
    val _id: Int,
    val image_id: Int,
    val path: String,
    @Transient var uri: Uri,
    var isChosen: Boolean = false,
    var isFocus: Boolean = false
) : Serializable {
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeUTF(uri.toString())
    }

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        uri = Uri.parse(input.readUTF())
    }
}
