/*
 * Holds a plugin's id, optional version and page list; only the id defaults to an empty string.
 */
package com.evrario.lib.support.websdk.model

data class WebPluginConfigModel(
    var plugin_id: String = "",
    var plugin_version: String? = null,
    var pages: List<WebPluginPageModel>? = null
)
