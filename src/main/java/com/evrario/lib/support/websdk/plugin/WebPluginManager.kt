/*
 * Keeps the plugin catalogue loaded from PluginInfoManager, runs downloads on a five-thread pool
 * and reports the results. A download starts in downloadIfNeed or downloadPluginList and goes
 * through addUpdateTask, which records the model in downloadingList and submits a
 * WebPluginUpdateTask. The task calls WebPluginUtils.updatePlugin and then notifyResult, which
 * writes the new state into allPlugins, saves the list and posts each waiting observer's callback
 * to the main thread. When a batch ends with nothing failed or still loading, plugins are
 * installed directly or after a warning dialog, and the registered WebView refresh callbacks then
 * run. Several methods lock on the object itself, and the task uses the same lock when it removes
 * entries from downloadingList.
 */
package com.evrario.lib.support.websdk.plugin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evrario.lib.support.websdk.DialogActivity
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.lib.support.websdk.model.PluginListModel
import com.evrario.lib.support.websdk.model.WarnType
import com.evrario.lib.support.websdk.model.WebPluginModel
import com.evrario.lib.support.websdk.network.convert.gsonadapter.SFGson
import com.evrario.lib.support.websdk.utils.WebPluginUtils
import java.util.LinkedList
import java.util.concurrent.Executors

object WebPluginManager {

    //全量插件列表
    internal val allPlugins: ArrayList<WebPluginModel> by lazy  {
        // Loaded once, on first access, and empty when no stored info exists. refreshPlugins later
        // replaces the contents in place, so this same list instance is kept.
        PluginInfoManager.getPluginInfo()?.plugins ?: arrayListOf()
    }

    //线程池，线程数固定
    private val mExecutorPool = Executors.newFixedThreadPool(5)

    /**
     * Keyed by plugin_id; each entry is replaced by a new list when an observer is added. An entry
     * is removed when a result for that plugin is reported, so each observer is invoked once.
     */
    private val downloadPluginObservers = linkedMapOf<String, List<(String, SealedPluginDownloadResultStatus?, String?) -> Unit>>()

    //触发页面某种数据刷新
    val refreshStrategyMap = linkedMapOf<NXWebView, () -> Unit>()

    //已下载插件列表，附加了内存中最新的状态
    private val downloadedPluginList
        get() = allPlugins.filter { it.updateState == WebPluginUpdateState.DOWNLOADED }

    //正在下载列表
    private val downloadingList = arrayListOf<WebPluginModel>()

    //json解析
    internal val gson = SFGson.newGson()

    //是否存在已下载的该插件
    fun isDownLoaded(pluginId: String, pluginMd5: String?): Boolean {
        // A missing md5 counts as not downloaded. Otherwise only the stored state of the plugin
        // with that id is checked.
        if (pluginMd5 == null) {
            return false
        }
        // INSTALLED and INVALID also count as downloaded, so downloadPluginList skips them. An
        // unknown id gives false.
        return (findPluginById(pluginId)?.updateState == WebPluginUpdateState.DOWNLOADED
                || findPluginById(pluginId)?.updateState == WebPluginUpdateState.INSTALLED
                || findPluginById(pluginId)?.updateState == WebPluginUpdateState.INVALID)
    }

    //根据id查找插件
    fun findPluginById(pluginId: String): WebPluginModel? = allPlugins.firstOrNull { it.plugin_id == pluginId }

    //是否正在下载
    @Synchronized
    internal fun isLoading(model: WebPluginModel?): Boolean {
        if (model == null) {
            return false
        }
        // Matches on plugin_md5, not on identity or id, so two models with the same md5 share one
        // download in progress.
        return downloadingList.any { it.plugin_md5 == model.plugin_md5 }
    }

    //刷新插件列表
    @Synchronized
    fun refreshPlugins() {
        // Clears and refills the same list, so anything holding allPlugins sees the new contents.
        allPlugins.clear()
        allPlugins.addAll(PluginInfoManager.getPluginInfo()?.plugins ?: arrayListOf())
    }

    //下载集合中的所有插件
    @Synchronized
    fun downloadPluginList(context: Context, list: List<WebPluginModel>?, install: Boolean = false) {
        if (list.isNullOrEmpty()) {
            return
        }
        list.forEach {
            // Tasks are queued with single set to false, so installing or showing the warning
            // dialog waits for the whole set.
            if (!isDownLoaded(it.plugin_id, it.plugin_md5)) {
                addUpdateTask(context, it, install, false)
            }
        }
    }

    //插件下载结果通知
    @Synchronized
    fun notifyResult(plugin: WebPluginModel,
                     state: WebPluginUpdateState,
                     install: Boolean = false,
                     single: Boolean = false,
                     context: Context) {
        // Observers are removed before the result is reported, so each registered callback fires
        // for one result only.
        val observers = downloadPluginObservers.remove(plugin.plugin_id)
        var downloadResult: SealedPluginDownloadResultStatus? = null
        var errmsg: String? = null
        // The state is written to the catalogue entry found by id, which may be a different object
        // from the plugin argument.
        findPluginById(plugin.plugin_id)?.updateState = state
        //保存最新状态
        PluginInfoManager.savePluginInfo(PluginListModel(allPlugins)) {
            when (state) {
                WebPluginUpdateState.DOWNLOADED -> {
                    downloadResult = SealedPluginDownloadResultStatus.Success
                    //不是单个插件更新，必须所有都下载完才触发安装
                    if (!single) {
                        // Any plugin that is FAILED, or whose md5 is still in downloadingList,
                        // holds back the batch step. For example, when three batch tasks finish
                        // one after another, the first two each see another still loading, so only
                        // the last one triggers install or the dialog.
                        val failed = allPlugins.firstOrNull {
                            it.updateState == WebPluginUpdateState.FAILED || isLoading(it)
                        }
                        if (failed == null) {
                            if (install) {
                                installPlugins(context)
                            }else {
                                notifyAllPluginsDownloaded(context)
                            }
                        }
                    }else {
                        // For a single download, this plugin is installed right away instead of
                        // waiting for the others.
                        WebPluginUtils.installPlugin(context, plugin)
                    }
                }
                WebPluginUpdateState.FAILED -> {
                    downloadResult = SealedPluginDownloadResultStatus.Failed
                    errmsg = "Plugin Down Failed"
                }
                else -> {
                    // Other states, such as INSTALLED, are reported to observers as success.
                    downloadResult = SealedPluginDownloadResultStatus.Success
                }
            }
            // Callbacks are posted to the main looper, so they run later on the main thread and
            // not inside this synchronized call.
            val handler = Handler(Looper.getMainLooper())
            observers?.forEach {
                handler.post {
                    it.invoke(plugin.plugin_id, downloadResult, errmsg)
                }
            }
        }
    }

    //所有插件更新完成后提示
    internal fun notifyAllPluginsDownloaded(context: Context) {
        // Only the first plugin with a STRONG or WEAK warning sets the dialog strategy. With no
        // such plugin, nothing is shown or installed here.
        val firstNeedWarnModel = allPlugins.firstOrNull {
            it.warn == WarnType.STRONG || it.warn == WarnType.WEAK
        }
        if (firstNeedWarnModel != null) {
            val sb = StringBuilder()
            // The dialog text lists the plugin_content of every DOWNLOADED plugin, one per line.
            downloadedPluginList.forEach {
                sb.appendLine(it.plugin_content)
            }
            val strategy = firstNeedWarnModel.warn.value
            DialogActivity.startActivity(context, strategy, sb.toString()) {
                // Installing and page refresh happen only when the dialog callback reports true.
                if (it) {
                    installPlugins(context)
                    clearAndRefreshStrategyMap()
                }
            }
        }
    }

    //刷新WebView页面
    @Synchronized
    fun clearAndRefreshStrategyMap() {
        // Copies the callbacks and clears the shared map before invoking them. Iteration therefore
        // runs over the copy, and a callback that registers again lands in the emptied map for the
        // next refresh.
        LinkedHashMap<NXWebView, () -> Unit>().apply {
            putAll(WebPluginManager.refreshStrategyMap)
            WebPluginManager.refreshStrategyMap.clear()
            entries.forEach {
                it.value.invoke()
            }
        }
    }

    @Synchronized
    private fun addUpdateTask(context: Context, model: WebPluginModel?, install: Boolean, single: Boolean) {
        model ?: run { return }
        if (isLoading(model)) {
            return
        }
        // The model is recorded before the task is submitted, so isLoading rejects a second
        // request for the same md5 made in the meantime. The task removes the entry when it
        // finishes.
        downloadingList.add(model)
        val task = WebPluginUpdateTask(context, model, install, single)
        mExecutorPool.execute(task)
    }

    //如果该插件未下载，则下载
    fun downloadIfNeed(context: Context, pluginId: String, completion: (String, SealedPluginDownloadResultStatus?, String?) -> Unit): Boolean {
        val model = findPluginById(pluginId)
        when {
            // In the first two cases the completion runs at once on the caller's thread and the
            // method returns false. A return of true means the result will arrive later through
            // notifyResult.
            model == null -> completion.invoke(pluginId, SealedPluginDownloadResultStatus.NotFound, "Can Not Found Plugin Model")
            isDownLoaded(pluginId, model.plugin_md5) -> completion.invoke(pluginId, SealedPluginDownloadResultStatus.Success, null)
            else -> {
                //插件未下载，添加完成任务监听
                addDownloadObserver(pluginId, completion)
                val plugin = findPluginById(pluginId)
                //插件未进入下载队列，开始下载
                if (!isLoading(plugin)) {
                    // Queued as a single download with install on, so the task installs just this
                    // plugin.
                    addUpdateTask(context, model, true, true)
                }
                return true
            }
        }
        return false
    }

    //安装插件，并移除失效插件
    fun installPlugins(context: Context) {
        //有下载失败的插件，不允许安装
        if (allPlugins.any { it.updateState == WebPluginUpdateState.FAILED}) {
            // A single FAILED plugin blocks installation of every plugin.
            return
        }
        // Iterates over a snapshot because INVALID entries are removed from allPlugins inside the
        // loop.
        allPlugins.toList().forEach {
            WebPluginUtils.installPlugin(context, it)
            if (it.updateState == WebPluginUpdateState.INVALID) {
                // INVALID plugins still go through installPlugin. Their old files are then deleted
                // and the entry is dropped from the catalogue before it is saved.
                WebPluginUtils.deleteOldPlugin(context, it.plugin_id)
                allPlugins.remove(it)
            }
        }
        //保存最新状态
        PluginInfoManager.savePluginInfo(PluginListModel(allPlugins))
    }

    //添加插件下载监听
    @Synchronized
    private fun addDownloadObserver(pluginId: String, observer: (pluginId: String,
                                                    status: SealedPluginDownloadResultStatus?,
                                                    errmsg: String?) -> Unit) {
        // Builds a fresh list of the old observers plus the new one and swaps it in. A list that
        // notifyResult has already taken out is therefore never changed afterwards.
        val tempQueue = LinkedList<(pluginId: String,
                                    status: SealedPluginDownloadResultStatus?,
                                    errmsg: String?) -> Unit>()
        downloadPluginObservers[pluginId]?.let { tempQueue.addAll(it) }
        tempQueue.add(observer)
        downloadPluginObservers[pluginId] = tempQueue
    }

    //下载任务
    class WebPluginUpdateTask(private val context: Context, private val plugin: WebPluginModel, private val install: Boolean = false, private val single: Boolean = false): Runnable {
        /**
         * Runs on a pool thread. The boolean from updatePlugin decides between reporting
         * DOWNLOADED and FAILED.
         */
        override fun run() {
            // addUpdateTask has put the plugin in downloadingList when it queued this task.
            if (WebPluginUtils.updatePlugin(context, plugin, install)) {
                synchronized(WebPluginManager) {
                    downloadingList.remove(plugin)
                }
                // A single plugin fetched with install was installed (and reported INSTALLED) by
                // updatePlugin already.
                if (!(install && single)) notifyResult(plugin, WebPluginUpdateState.DOWNLOADED, install, single, context)
            }else {
                synchronized(WebPluginManager) {
                    downloadingList.remove(plugin)
                }
                // Observers receive Failed with "Plugin Down Failed". The FAILED state then blocks
                // installPlugins until it changes.
                notifyResult(plugin, WebPluginUpdateState.FAILED, install, single, context)
            }
        }
    }
}
