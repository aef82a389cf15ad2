/*
 * Reply to an offline upload, carrying only an error number and message.
 */
package com.evrario.uatu2.network.model

import java.io.Serializable

data class OfflineUploadResponse(

    val errno: Int? = null,

    val errmsg: String? = null

) : Serializable
