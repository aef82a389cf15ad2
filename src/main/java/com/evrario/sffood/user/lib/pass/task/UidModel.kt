/*
 * Gson-mapped wrapper for a single nullable uid string from JSON.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName

data class UidModel(
    @SerializedName("uid")
    val uid: String? = null
)
