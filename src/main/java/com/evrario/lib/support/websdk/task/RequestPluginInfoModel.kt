/*
 * Holds the plugin entries that GetPluginListTask turns into JSON text.
 */
package com.evrario.lib.support.websdk.task

data class RequestPluginInfoModel(val list: List<RequestPluginListModel>)
