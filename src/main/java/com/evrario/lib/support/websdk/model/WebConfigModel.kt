/*
 * Holds configuration values; every field but pluginDownloadHost, platfrom and appVersion has a
 * default.
 */
package com.evrario.lib.support.websdk.model

data class WebConfigModel(
        val pluginDownloadHost: String,
        val platfrom: String,
        val scheme: String = "sfic",
        val jsFileName: String? = null,
        val requestBaseApi: String = "",
        val isCompatibilityModeRequest : Boolean = true,
        val appVersion: String
)
