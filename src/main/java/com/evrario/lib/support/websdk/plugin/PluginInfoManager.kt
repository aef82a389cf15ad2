/*
 * Stores the plugin list as Gson JSON under the PLUGIN_INFO shared-preference key and refreshes
 * WebPluginManager after each successful write. getPluginInfo reads and parses the stored JSON
 * again on every call and keeps the result in the field. updatePluginInfo sends the stored plugin
 * ids and versions in a GetPluginListTask. It then merges the server list with the stored update
 * states, saves the merged list and reports through its completion.
 */
package com.evrario.lib.support.websdk.plugin

import android.content.Context
import com.google.gson.Gson
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.model.PluginListModel
import com.evrario.lib.support.websdk.network.BaseResponseModel
import com.evrario.lib.support.websdk.network.SealedResponseResultStatus
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.lib.support.websdk.task.GetPluginListTask
import com.evrario.lib.support.websdk.task.RequestPluginInfoModel
import com.evrario.lib.support.websdk.task.RequestPluginListModel
import com.evrario.lib.support.websdk.utils.SharedPrefManager

object PluginInfoManager {

    private var pluginInfo: PluginListModel? = null

    fun setPluginInfo(pluginInfo: PluginListModel?) {
        this.pluginInfo = pluginInfo
    }

    fun getPluginInfo(): PluginListModel? = kotlin.run {
        // Unparsable JSON yields null instead of an exception.
        pluginInfo = try {
            Gson().fromJson(
                SharedPrefManager.getStringInSharePref(PLUGIN_INFO, null),
                PluginListModel::class.java
            )
        } catch (e: Exception) {
            null
        }
        return pluginInfo
    }

    /**
     * A null model removes the key; otherwise the model is written as JSON. Synchronous writes
     * under the object lock keep concurrent saves in order. The refresh and the completion run
     * only when the remove or write reports success, so a failed write invokes no callback.
     */
    @Synchronized
    fun savePluginInfo(pluginInfo: PluginListModel?, completion: (() -> Unit)? = null) {
        if (pluginInfo == null) {
            if (SharedPrefManager.removeSync(PLUGIN_INFO)) {
                WebPluginManager.refreshPlugins()
                completion?.invoke()
            }
        }
        else if (SharedPrefManager.saveStringInSharedPrefSync(
                PLUGIN_INFO,
                Gson().toJson(pluginInfo)
            ) == true
        ) {
            WebPluginManager.refreshPlugins()
            completion?.invoke()
        }
    }

    /**
     * 更新插件信息
     *
     */
    fun updatePluginInfo(context: Context, completion: ((pluginInfoModel: PluginListModel?, result: Boolean, errMsg: String?) -> Unit)? = null) {
        // When nothing is stored, the request carries an empty list; a missing version is sent as
        // an empty string.
        val pluginList = getPluginInfo()?.plugins?.map { RequestPluginListModel(pluginId = it.plugin_id, version = it.plugin_version.orEmpty()) }.orEmpty()
        val taskData = GetPluginListTask.RequestData(NXWebManager.platfrom, NXWebManager.appVersion, RequestPluginInfoModel(pluginList))
        WebTaskManager.with(context).execute(taskData, GetPluginListTask::class.java) {
            when (val resultStatus = it.resultStatus) {
                is SealedResponseResultStatus.Success -> {
                    val pluginInfoModel = it.response?.data
                    // For a plugin in both lists, the old updateState is kept when the md5 matches
                    // and becomes READY otherwise. A stored plugin missing from the new list is
                    // marked INVALID and appended, so it stays stored. For example, with old A
                    // (md5 x) and B and new A (md5 y), A becomes READY and B is added as INVALID.
                    getPluginInfo()?.plugins?.forEach { plugin ->
                        pluginInfoModel?.plugins?.find { it.plugin_id == plugin.plugin_id }?.apply {
                            // md5 未变时沿用旧状态，否则待更新
                            updateState = if (plugin_md5 == plugin.plugin_md5) {
                                plugin.updateState // 使用老的数据
                            }
                            else {
                                WebPluginUpdateState.READY
                            }
                        } ?: run {
                            // 新列表中已不存在的插件标记为失效
                            plugin.updateState = WebPluginUpdateState.INVALID
                            pluginInfoModel?.plugins?.add(plugin)
                        }
                    }

                    // 保存插件更新信息
                    if (pluginInfoModel != null && SharedPrefManager.saveStringInSharedPrefSync(
                            PLUGIN_INFO,
                            Gson().toJson(pluginInfoModel)
                        ) == true
                    ) {
                        WebPluginManager.refreshPlugins()
                        completion?.invoke(pluginInfoModel, true, null)
                    }
                    else {
                        // 获取或保存插件信息失败
                        completion?.invoke(null, false, "获取离线插件信息失败")
                    }
                }
                is SealedResponseResultStatus.ResultError -> {
                    completion?.invoke(null, false, resultStatus.errMsg)
                }
                else -> {

                }
            }
        }
    }

    const val PLUGIN_INFO = "PLUGIN_INFO"
}
