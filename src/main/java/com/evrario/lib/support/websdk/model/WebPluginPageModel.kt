package com.evrario.lib.support.websdk.model

/**
 * Plugin.配置信息
 */

data class WebPluginPageModel(
    var name: String?,
    var file: String?,
    var login: Boolean?,
    var request: WebRequest?
)
