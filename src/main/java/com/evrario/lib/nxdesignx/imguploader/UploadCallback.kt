/*
 * Listener for an upload's start, progress, failure with an exception, or success with response
 * text.
 */
package com.evrario.lib.nxdesignx.imguploader

interface UploadCallback {
    fun onStart()
    fun onProgress(progress: Int)
    fun onError(error: Exception)
    fun onSuccess(response: String)
}
