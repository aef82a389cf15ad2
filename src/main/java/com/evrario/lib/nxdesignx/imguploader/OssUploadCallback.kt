/*
 * Lets an implementer run an upload and report an OSSUploadModel through the given callback.
 */
package com.evrario.lib.nxdesignx.imguploader

interface OssUploadCallback {
    fun upload(callback: (OSSUploadModel) -> Unit)
}
