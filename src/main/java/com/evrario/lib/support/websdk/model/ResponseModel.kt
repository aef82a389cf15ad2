/*
 * A generic envelope of a status code, zero by default, and a typed result.
 */
package com.evrario.lib.support.websdk.model

import com.google.gson.annotations.SerializedName

data class ResponseModel<T>(
        @SerializedName(value = "status")
        val status: Int = 0,
        @SerializedName(value = "result")
        val result: T
)
