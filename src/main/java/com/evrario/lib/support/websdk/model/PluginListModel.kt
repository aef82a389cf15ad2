/*
 * Parses a JSON string into a plugin list using the Gson instance from SFGson.
 */
package com.evrario.lib.support.websdk.model

import com.google.gson.reflect.TypeToken
import com.evrario.lib.support.websdk.network.convert.gsonadapter.SFGson
import java.io.Serializable
import java.util.ArrayList

data class PluginListModel constructor(
        var plugins: ArrayList<WebPluginModel>? = null
) : Serializable {
    companion object {
        fun fromJson(jsonStr: String?): PluginListModel? {
            return try {
                // Gson reads the target type from this anonymous TypeToken subclass.
                val typeToken = object : TypeToken<PluginListModel>() {}
                SFGson.newGson().fromJson<PluginListModel>(jsonStr, typeToken.type)
            } catch (e: Exception) {
                // Any exception during parsing is printed and becomes a null result.
                e.printStackTrace()
                null
            }
        }
    }
}
