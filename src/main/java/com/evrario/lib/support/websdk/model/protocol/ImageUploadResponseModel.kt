/*
 * Gson-mapped, serializable upload result holding a list of response bodies.
 */
package com.evrario.lib.support.websdk.model.protocol

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ImageUploadResponseModel(@SerializedName("responseBodyList") val responseBodyList: List<String>? = null) :
    Serializable
