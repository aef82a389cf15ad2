package com.evrario.lib.nxdesignx.imguploader

/**
 * A data class, so two items with the same path and progress are equal and share one map key in
 * UploadManager.
 */
data class UploadableData(val absolutePath: String?, var progress: Int)
