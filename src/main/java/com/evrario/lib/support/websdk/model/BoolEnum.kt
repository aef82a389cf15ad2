/*
 * Gson maps the JSON strings "1" and "0" to True and False.
 */
package com.evrario.lib.support.websdk.model

import com.google.gson.annotations.SerializedName

enum class BoolEnum {
    @SerializedName(value = "1")
    True,
    @SerializedName(value = "0")
    False
}
