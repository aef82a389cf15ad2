/*
 * Holds an adminName and a contact string mapped from JSON, each null when its key is absent.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName

data class ManagerInfoModel(
        @SerializedName("adminName")
        val adminName: String? = null,
        @SerializedName("contact")
        val contact: String? = null
)
