/*
 * Holds one plugin's id and version for the plugin list request.
 */
package com.evrario.lib.support.websdk.task

import com.evrario.lib.support.websdk.network.IModel

data class RequestPluginListModel(val pluginId: String, val version: String) : IModel
