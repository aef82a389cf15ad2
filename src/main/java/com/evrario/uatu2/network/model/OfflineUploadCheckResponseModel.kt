/*
 * Envelope for an offline-upload check reply: errno, errmsg and optional check data.
 */
package com.evrario.uatu2.network.model

import java.io.Serializable

data class OfflineUploadCheckResponseModel(

	val errno: Int? = null,

	val errmsg: String? = null,

	val data: OfflineUploadCheckModel? = null

) : Serializable
