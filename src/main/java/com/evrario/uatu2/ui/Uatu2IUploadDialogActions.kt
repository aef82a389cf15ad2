/*
 * Callbacks an upload dialog implements for its start, progress-with-message and error states.
 */
package com.evrario.uatu2.ui

interface Uatu2IUploadDialogActions {

    fun onInit()

    fun onExecuting(message: String, progress: Int = 0)

    fun onError(message: String = "")

}
