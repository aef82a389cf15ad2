/*
 * Downloads web plugin archives over HTTP and installs them in the app's private files directory,
 * with one folder per plugin id. It also reads each installed plugin's config.json. updatePlugin
 * streams plugin_url into <filesDir>/SFWebPlugins/<plugin_id>.zip and, when asked, hands off to
 * installPlugin. installPlugin wipes the old <plugin_id> folder, unzips the archive into it and
 * deletes the zip when it finishes. getConfigModel and getPageFile then look up page definitions
 * inside that folder.
 */
package com.evrario.lib.support.websdk.utils

import android.content.Context
import com.evrario.lib.support.websdk.model.WebPluginConfigModel
import com.evrario.lib.support.websdk.model.WebPluginModel
import com.evrario.lib.support.websdk.model.WebPluginPageModel
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import com.evrario.lib.support.websdk.plugin.WebPluginUpdateState
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

object WebPluginUtils{
    /**
     * 获取本地存放所有插件的根目录
     */
    private fun getStorageDir( context: Context) = context.filesDir.toString() + File.separator + "SFWebPlugins"

    /**
     *检查更新插件
     *
     * @param context 上下文对象
     * @param pluginModel 插件属性值
     * @param installImmediately 是否立刻安装
     *
     * @return 是否更新成功
     */
    fun updatePlugin(
        context: Context,
        pluginModel: WebPluginModel,
        installImmediately: Boolean = false
    ): Boolean {
        // Any failure is caught below and turns into false, including connection errors, HTTP
        // error responses raised by getInputStream and file I/O errors.
        try {
            val u = URL(pluginModel.plugin_url)
            val c = u.openConnection() as HttpURLConnection
            c.connectTimeout = 30000//设置连接超时为30秒
            val inputStream = c.getInputStream()
            val storageDir = getStorageDir(context)
            // The result of mkdir is not checked; if creation fails, the FileOutputStream below
            // throws and the method returns false.
            if(!File(storageDir).isDirectory()){
                File(storageDir).mkdir()
            }
            // Example: plugin_id "news" gives <filesDir>/SFWebPlugins/news.zip, the same path
            // installPlugin later expects.
            val pluginFile = File(storageDir + File.separator + "${pluginModel.plugin_id}.zip")
            if (!pluginFile.exists()) pluginFile.createNewFile()
            // Opening the stream truncates an existing zip of the same id, so a repeated download
            // replaces it rather than appending to it.
            val fileOutputStream = FileOutputStream(pluginFile)
            val bis = BufferedInputStream(inputStream)

            // Copies in 1024-byte chunks; read returns -1 only at end of stream, and the count i
            // can be smaller than the buffer on the last chunk.
            val bytes = ByteArray(1024)
            var i = bis.read(bytes)
            while (i!= -1) {
                fileOutputStream.write(bytes, 0, i)
                i = bis.read(bytes)
            }
            fileOutputStream.close()
            bis.close()
            inputStream.close()
            // Without immediate install, the zip stays on disk until installPlugin is called for
            // the same plugin_id.
            return if (installImmediately) {
                installPlugin(context,pluginModel)
            } else {
                true
            }
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 安装插件
     *
     * @param context 上下文对象
     * @param pluginModel 插件属性值
     *
     * @return 是否安装成功
     */
    fun installPlugin(context: Context, pluginModel: WebPluginModel): Boolean{
        // Declared outside try so that the finally block can remove the zip on every exit path,
        // including the early returns below.
        var pluginFile: File? = null
        try {
            // 下载成功，准备安装
            val storageDir = getStorageDir(context)
            pluginFile = File(storageDir + File.separator + "${pluginModel.plugin_id}.zip")
            if (!pluginFile.exists()) {
                // 下载文件不存在，返回安装失败
                return false
            }

            // 删除以前的版本的插件
            if (!deleteOldPlugin(context, pluginModel.plugin_id)) {
                // 旧版本删除失败
                return false
            }

            // 解压
            val result = unzipPlugin(pluginFile.absolutePath, storageDir + File.separator + pluginModel.plugin_id)
            // The INSTALLED notification is raised only after extraction has returned.
            WebPluginManager.notifyResult(pluginModel, WebPluginUpdateState.INSTALLED, context = context)
            return result
        }catch (e:Exception){
            return false
        }finally {
            pluginFile?.delete()//删除缓存文件
        }
    }

    /**
     * 计算文件的md5
     *
     * @param pluginFile 文件
     * @param md5 目标文件的md5
     * @return 与目标文件进行比对  true 一致，false 不一致
     */
    @Suppress("unused")
    fun checkPluginMD5(pluginFile: File, md5: String?): Boolean {
        // 计算md5，并与要下载的文件的md5对比
        val fileMD5 = FileUtils.getFileMD5(pluginFile)
        // A null digest from FileUtils gives false, and the comparison is case-sensitive, so both
        // sides must use the same hex letter case.
        return fileMD5?.equals(md5) ?: false
    }

    /**
     * 删除旧的插件文件
     */
    fun deleteOldPlugin(context: Context, pluginId: String): Boolean {
        val oldPluginPath = getStorageDir(context) + File.separator + pluginId
        val oldFile = File(oldPluginPath)
        // Deleting the whole <plugin_id> folder first keeps files from an older version out of the
        // new extraction.
        FileUtils.deleteFileRecursive(oldFile)
        return true
    }

    /**
     * 解压压缩文件
     *
     * @param sourceZipPath 待解压的文件路径
     * @param destFilePath 目标路径
     *
     * @return 是否解压成功
     */
    fun unzipPlugin(sourceZipPath: String, destFilePath: String): Boolean {
        return FileUtils.unzip(sourceZipPath, destFilePath)
    }

    /**
     * 获取指定插件对应存放位置
     */
    fun getPluginDir(context: Context, pluginId: String): String {
        // This is the same path installPlugin extracts into, for example
        // <filesDir>/SFWebPlugins/news for plugin_id "news".
        return getStorageDir(context) + File.separator + pluginId
    }

    /**
     * 读取插件config.json对应值
     */
    fun getConfigModel(context: Context, pluginId: String): WebPluginConfigModel? {
        val pluginDir = getPluginDir(context, pluginId)
        val configPath = pluginDir + File.separator + "config.json"
        val configFile = File(configPath)
        // A missing config.json, or a directory with that name, yields null instead of a parsed
        // model.
        if (configFile.exists() && configFile.isFile) {
            val fileContent = FileUtils.read(configPath)
            val converter = GsonConverter<WebPluginConfigModel>()
            return converter.from(fileContent, WebPluginConfigModel::class.java)
        }
        return null
    }

    /**
     * 获取指定page文件对应值
     */
    fun getPageFile(pageName: String, pluginConfigModel: WebPluginConfigModel): WebPluginPageModel? {
        // A null pages list is treated as empty, so the lookup then returns null.
        val pageFiles = pluginConfigModel.pages ?: arrayListOf()
        // Names match ignoring case, so "Home" finds a page named "home"; when several pages
        // match, the first in config order is returned.
        val results = pageFiles.filter {
            it.name.equals(pageName, ignoreCase = true)
        }
        return if (results.isEmpty()) null else return results.get(0)
    }
}
