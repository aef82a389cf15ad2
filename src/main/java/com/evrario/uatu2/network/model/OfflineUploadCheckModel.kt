/*
 * Holds the Gson-mapped result of an offline-upload check: an upload flag and optional detail.
 */
package com.evrario.uatu2.network.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OfflineUploadCheckModel(

    @field:SerializedName("need_upload")
    val needUpload: String? = null,

    @field:SerializedName("upload_detail")
    val detail: OfflineUploadDetailModel? = null

) : Serializable {
    val isNeedUpload: Boolean get() {
        // Null or any other string, such as "0" or "true", gives false.
        return needUpload == "1"
    }
}
