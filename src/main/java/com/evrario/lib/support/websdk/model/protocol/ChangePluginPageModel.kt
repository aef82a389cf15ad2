/*
 * Gson-mapped, serializable description of a plugin page to open, with a derived title-bar flag.
 */
package com.evrario.lib.support.websdk.model.protocol

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChangePluginPageModel(
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("pluginId")
    val pluginId: String? = null,
    @SerializedName("pageName")
    val pageName: String? = null,
    @SerializedName("headerType")
    private val headerType: String? = null,
    @SerializedName("titleText")
    val titleText: String? = null
) : Serializable {
    fun getShowTitleBar(): Boolean {
        // Only the exact string "1" shows the bar; null or any other value hides it.
        return headerType == "1"
    }
}
