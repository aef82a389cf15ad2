/*
 * Gson reads the JSON strings "0" and "1" as False and True.
 */
package com.evrario.sffood.user.lib.model

import com.google.gson.annotations.SerializedName

enum class BoolEnum {
    @SerializedName("0")
    False,
    @SerializedName("1")
    True
}
