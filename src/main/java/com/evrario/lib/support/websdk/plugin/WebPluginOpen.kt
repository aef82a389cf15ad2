/*
 * Builds a file URL for a named page of a plugin, from the plugin's directory and the page entry
 * in its config. It returns null when the config, the page entry or the page's file name is
 * missing or empty.
 */
package com.evrario.lib.support.websdk.plugin

import android.content.Context
import android.util.Log
import com.evrario.lib.support.websdk.utils.WebPluginUtils
import java.io.File

object WebPluginOpen {
    fun getPluginOpenUrl(context: Context,pluginId: String, pageName: String):String? {
        val t1 = System.currentTimeMillis()
        // Logs the start time in whole seconds.
        Log.e("time:getPluginOpenUrl",""+ t1/1000);
        //获取插件目录
        val pluginDir = WebPluginUtils.getPluginDir(context, pluginId)
        //获取配置页面
        val config = WebPluginUtils.getConfigModel(context, pluginId)?:return null
        //查询入口页面
        val pageModel = WebPluginUtils.getPageFile(pageName, config)?:return null
        Log.e("time:getPluginOpenUrl",""+System.currentTimeMillis()/1000+"url:"+pageModel.file);
        return  pageModel.file.let {
            return if(pageModel.file.isNullOrEmpty()) null else "file://${pluginDir}${File.separator}${pageModel.file}"
        }
    }
}
