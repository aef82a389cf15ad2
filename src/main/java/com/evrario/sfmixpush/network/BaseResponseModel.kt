/*
 * Gson-mapped envelope for server replies holding errno, errmsg, st and a generic data payload.
 */
package com.evrario.sfmixpush.network

import com.google.gson.annotations.SerializedName

class BaseResponseModel<Data>{


    @SerializedName("data")
    var data: Data? = null

    @SerializedName("errno")
    var errNo: Int = -1

    @SerializedName("errmsg")
    var errMsg: String? = null

    @SerializedName("st")
    val st: String? = null
}
