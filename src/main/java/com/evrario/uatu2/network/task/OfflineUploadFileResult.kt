/*
 * Holds an upload response (error number, message and a nested result URL) and parses it from JSON
 * text with the shared Gson setup.
 */
package com.evrario.uatu2.network.task

import com.google.gson.reflect.TypeToken
import com.evrario.network2.convert.gsonadapter.GsonProvider
import java.io.Serializable

data class OfflineUploadFileResult(val errno: Int? = null, val errmsg: String? = null, val data: OfflineUploadResultUrl? = null) : Serializable {

    companion object {
        fun fromJson(json: String?): OfflineUploadFileResult? {
            return try {
                val gson = GsonProvider.createGson()
                val responseType = object : TypeToken<OfflineUploadFileResult>() {}.type
                gson.fromJson(json, responseType)
            } catch (e: Exception) {
                // Any parse failure is printed and turned into a null result, and Gson also
                // returns null for null input, so callers must handle null.
                e.printStackTrace()
                null
            }
        }
    }
}
