/*
 * Holds the request for the plugin list, whose response is a BaseResponseModel of PluginListModel.
 * Its data carries the project name, the version and the current plugins as JSON text.
 */
package com.evrario.lib.support.websdk.task

import com.google.gson.Gson
import com.evrario.lib.support.websdk.model.PluginListModel
import com.evrario.lib.support.websdk.network.BaseRequestData
import com.evrario.lib.support.websdk.network.BaseResponseModel
import com.evrario.lib.support.websdk.network.BaseTask

class GetPluginListTask : BaseTask<GetPluginListTask.RequestData, BaseResponseModel<PluginListModel>>() {
    class RequestData(project_name: String, version: String, curPlugins: RequestPluginInfoModel?) : BaseRequestData() {
        val project_name: String
        val version: String
        val cur_plugins: String
        override fun getPath(): String {
            return "/fox/api/apppluginlist"
        }

        init {
            this.project_name = project_name
            this.version = version
            // A null curPlugins becomes the text [] of an empty JSON array. Otherwise Gson writes
            // an object with a list field of id and version pairs.
            cur_plugins = Gson().toJson(curPlugins ?: listOf<Any>())
        }
    }

}
