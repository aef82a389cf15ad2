package com.evrario.lib.nxdesignx.imguploader

/**
 * Identity equality: UploadManager keys each running task by its item while the progress in it
 * changes, and two pictures of the same path are two items.
 */
class UploadableData(val absolutePath: String?, var progress: Int)
