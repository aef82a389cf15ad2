/*
 * Carries an upload id, token, url and a (Boolean, String) result callback.
 */
package com.evrario.lib.nxdesignx.imguploader

import java.io.Serializable

data class OSSUploadModel(
    val id: String,
    val token: String,
    val url: String,
    val uploadListener:(Boolean, String) -> Unit
):Serializable
