/*
 * Describes what to upload: an id, a tip type and a comma-separated date string.
 */
package com.evrario.uatu2.network.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OfflineUploadDetailModel(

    @field:SerializedName("e_id")
    val eId: String? = null,

    @field:SerializedName("e_tip_type")
    val eTipType: OfflineUploadTipEnum? = null,

    @field:SerializedName("e_dates")
    val eDates: String? = null

) : Serializable {

    /**
     * For example, "a-b,c-d" gives [a_b, c_d]; null eDates gives null, and an empty string gives
     * one empty entry.
     */
    val dateList: List<String>? get() = eDates?.replace("-", "_")?.split(",")
}
