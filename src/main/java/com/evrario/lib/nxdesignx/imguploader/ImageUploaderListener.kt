/*
 * Holds three optional callbacks, each null by default, for a chosen picture, a deleted picture
 * and an upload status change.
 */
package com.evrario.lib.nxdesignx.imguploader

data class ImageUploaderListener(
    val pictureDidChosenListener: ((SealedUri) -> Unit)? = null,
    val pictureDidDeleteListener: ((SealedUri) -> Unit)? = null,
    val pictureUploadResultListener: ((PicView.PicStatus) -> Unit)? = null,
) {
    /**
     * Prints the name NXImageUploaderListener instead of the class's own name.
     */
    override fun toString(): String =
        "NXImageUploaderListener(pictureDidChosenListener=" + pictureDidChosenListener +
                ", pictureDidDeleteListener=" + pictureDidDeleteListener +
                ", pictureUploadResultListener=" + pictureUploadResultListener + ")"
}
