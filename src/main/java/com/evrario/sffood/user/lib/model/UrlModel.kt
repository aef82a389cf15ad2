/*
 * Gson model wrapping one nullable url, Serializable so Java serialization can carry it.
 */
package com.evrario.sffood.user.lib.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UrlModel(@SerializedName("url") val url: String? = null): Serializable
