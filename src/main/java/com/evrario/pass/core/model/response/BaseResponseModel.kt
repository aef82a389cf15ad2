package com.evrario.pass.core.model.response

import com.google.gson.annotations.SerializedName

class BaseResponseModel<T> {
    // errno is kept as raw text and read back as a number (-1 when it is not numeric)
    @SerializedName("errno")
    private var errnoText: String = ""
    var errmsg: String = ""
    var data: T? = null

    var errno: Int
        get() = errnoText.toIntOrNull() ?: -1
        set(v) {
            errnoText = v.toString()
        }

    /**
     * Only errno 0 counts as success; a non-numeric errno reads as -1, so it fails.
     */
    val isResultSuccessful: Boolean
        get() = errno == 0

}
