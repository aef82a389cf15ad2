/*
 * Carries the fsUss and ussExtend strings under JSON keys of the same names, each null when its
 * key is missing.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName

data class ChooseCompanyModel(
        @SerializedName("fsUss")
        val fsUss: String? = null,
        @SerializedName("ussExtend")
        val ussExtend: String? = null
)
