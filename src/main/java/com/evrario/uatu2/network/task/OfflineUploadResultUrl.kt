/*
 * Serializable holder for the URL returned by an upload response.
 */
package com.evrario.uatu2.network.task

import java.io.Serializable

data class OfflineUploadResultUrl(val url: String? = null): Serializable {
}
