/*
 * Gson-mapped response envelope with a payload, an error message and an error code; errno stays -1
 * when the JSON lacks it.
 */
package com.evrario.lib.support.websdk.network

import com.google.gson.annotations.SerializedName

class BaseResponseModel<T> : IModel {

    @SerializedName("data")
    var data: T? = null
        private set

    @SerializedName("errmsg")
    var errmsg: String? = null
        private set

    @SerializedName("errno")
    val errno: Int = -1
}
