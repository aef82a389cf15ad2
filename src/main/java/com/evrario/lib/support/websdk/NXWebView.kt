/*
 * NXWebView is a WebView that sets its own settings when built, installs its own clients and
 * exchanges messages with a page object named window.SFAppBridge. The clients call back through
 * bridgeAction: onInjectJS loads the bridge script from assets and runs it, and onBridgeReady
 * pushes the scheme, the init data and the page data to the page. Messages from the page arrive as
 * intercepted URLs or console lines and are passed to the registered listener. Native replies go
 * out through notifyListener, invokeCallback and sendMessage, which Base64-encode payloads and
 * quote callback names with quoteJs. Bridge data and the listener are read when the bridge becomes
 * ready, so set them before that happens. The class also measures and clears WebView cache
 * directories.
 */
package com.evrario.lib.support.websdk

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import com.evrario.lib.support.websdk.bridge.BridgeAction
import com.evrario.lib.support.websdk.bridge.BridgeBaseData
import com.evrario.lib.support.websdk.bridge.BridgeSettings
import com.evrario.lib.support.websdk.bridge.HybridAPI
import com.evrario.lib.support.websdk.bridge.OnBridgeEventListener
import com.evrario.lib.support.websdk.client.SFWebChromeClient
import com.evrario.lib.support.websdk.client.SFWebViewClient
import com.evrario.lib.support.websdk.model.ResponseModel
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import com.evrario.lib.support.websdk.utils.Base64Utils
import com.evrario.lib.support.websdk.utils.WMBridgeUtil

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * scheme and jsFileName default to empty strings and reach bridgeSettings only at the end of init,
 * through setBridgeSettings.
 */
class NXWebView @JvmOverloads constructor(
    context: Context,
    scheme: String = "",
    jsFileName: String = "",
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * The script text is shared by every instance, so once one view has loaded it, later views
     * reuse it whatever jsFileName they were given.
     */
    companion object {
        // 提升静态参数
        var bridgeJSContent: String? = null
    }

    // 最小字体
    private val minimumFontSize = 8
    // 最小逻辑字体
    private val minimumLogicalFontSize = 8
    // 默认字体
    private val defaultFontSize = 16
    // 默认不会放大的字体
    private val defaultFixedFontSize = 13
    // Bridge回调的监听器
    internal var mOnBridgeEventListener: OnBridgeEventListener? = null
    // Bridge配置属性
    internal val bridgeSettings = BridgeSettings()
    // Bridge初始化数据
    private var bridgeBaseData: BridgeBaseData = BridgeBaseData()
    // 桥接浏览器事件

    private val bridgeAction by lazy {
        // Forwards client callbacks to this view's methods; each call reads the current fields, so
        // settings or listeners changed later still take effect.
        object : BridgeAction {
            override fun onBridgeScheme(): String {
                return bridgeSettings.bridgeScheme
            }

            override fun onBridgeReady() {
                notifyBridgeReady()
            }

            override fun onInterceptConsole(consoleMessage: ConsoleMessage) {
                interceptConsole(consoleMessage)
            }

            override fun onTitleReceived(title: String) {
                mOnBridgeEventListener?.onPageTitleReceived(title)
            }

            override fun onInterceptUrl(url: String) {
                interceptUrl(url)
            }

            override fun onInjectJS() {
                injectJS()
            }
        }
    }

    /**
     * Settings come first, then the clients that hold bridgeAction, then the bridge settings;
     * bridgeAction reads bridgeSettings only when a callback fires, so this order is fine.
     */
    init {
        //注册浏览器主要设置
        updateWebSettings()
        //注册其余参数
        initOthers()
        //注册自己的
        setWebViewClient(SFWebViewClient(bridgeAction))
        setWebChromeClient(SFWebChromeClient().also {
            it.updateBridgeAction(bridgeAction)
        })
        //注册Bridge
        setBridgeSettings(scheme, jsFileName)
    }

    /**
     * 更新浏览器配置参数
     */
    private fun updateWebSettings() {
        //注册Bridge桥接（必须操作）
        addJavascriptInterface(HybridAPI, "HybridAPI")
        //可调试构建下开启WebView调试模式
        setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // WebView配置
        val mWebSettings = settings
        //支持加载网络图片等
        mWebSettings.loadsImagesAutomatically = true
        //是否保存 form 的数据，默认值 true
        mWebSettings.saveFormData = false
        //设置是否支持运行Javascript
        mWebSettings.javaScriptEnabled = true
        // 设置 WebView 的 User-Agent
        var userAgentString = mWebSettings.userAgentString
        // Prefixes the system value, e.g. "SFHybrid-android-Mozilla/5.0 …", so pages can tell they
        // run inside this container.
        userAgentString = "SFHybrid-android-$userAgentString"
        mWebSettings.userAgentString = userAgentString
        // 设置 WebView 最小的字体号（当WebView在对字体进行缩放的时候，最小字体号不能低于这个值）
        mWebSettings.minimumFontSize = minimumFontSize
        // 设置 WebView 最小的逻辑字体的字体号（当WebView在对字体进行缩放的时候，最小字体号不能低于这个值）
        mWebSettings.minimumLogicalFontSize = minimumLogicalFontSize
        // 设置 WebView 的默认的字体的大小
        mWebSettings.defaultFontSize = defaultFontSize
        // 设置 WebView 的默认的固定不会放大的字体的大小
        mWebSettings.defaultFixedFontSize = defaultFixedFontSize
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 设置文字显示的大小为100%
            mWebSettings.textZoom = 100
        }
        // 设置 WebView 排版算法为：NARROW_COLUMNS（所有的内容可以，在单一的便捷被排版适配成一列显示）
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // 允许访问文件
        mWebSettings.allowFileAccess = true
        // 支持数据库
        mWebSettings.databaseEnabled = true
        // 因为存在 Geolocation 的操作，这里判断以及进行是否支持定位服务的操作
        mWebSettings.setGeolocationDatabasePath(
            context.applicationContext
                .getDir("database", Context.MODE_PRIVATE).path
        )
        //设置是否使用 Geolocation
        mWebSettings.setGeolocationEnabled(true)
        //启用 DOM 存储机制
        mWebSettings.domStorageEnabled = true
        //设置缓存模式，不使用缓存
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //不使用H5的APP缓存
        mWebSettings.setAppCacheEnabled(false)
        // Compatibility mode lets an HTTPS page load some HTTP resources instead of having all of
        // them blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 如果httpS页面包含http的资源时，这里使用兼容模式加载
            mWebSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            Log.d("webPlugin", "webview混合模式开启")
        }
        //View.SCROLLBARS_INSIDE_OVERLAY   0
        //View.SCROLLBARS_INSIDE_OVERLAY	    WebView 在 ScrollBar 中空间不增加填充
        //View.SCROLLBARS_INSIDE_INSET	    WebView 扩大显示 ScrollBar 的填充区域
        //View.SCROLLBARS_OUTSIDE_OVERLAY	WebView 在 ScrollBar 中不预留空间，ScrollBar 覆盖在 WebView 上
        //View.SCROLLBARS_OUTSIDE_INSET	    WebView 会在 ScrollBar 中预留出空间
        this.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        //禁止过度滚动
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                //OVER_SCROLL_ALWAYS   0：        默认值，尽管内容并不足以滚动，仍然允许滚动视图去滚动。
                //OVER_SCROLL_IF_CONTENT_SCROLLS  1：该值只允许滚动视图内容足够大的情况下才可以滚动。
                //OVER_SCROLL_NEVER   2：        完全不允许滚动视图过度滚动。
                this.overScrollMode = View.OVER_SCROLL_NEVER
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With a wide viewport, the page's viewport meta tag sets the layout width.
        mWebSettings.useWideViewPort = true//广泛的视窗，缩放
    }

    /**
     * 初始化其他，以及一些操作
     */
    private fun initOthers() {
        // Removes these three interface names so pages cannot reach objects registered under them;
        // HybridAPI is the interface this class adds.
        this.removeJavascriptInterface("searchBoxJavaBridge_") //掉了它可能出现的隐患
        removeJavascriptInterface("accessibility")
        removeJavascriptInterface("accessibilityTraversal")
        // Hands each download URL to an ACTION_VIEW intent and ignores the other arguments; if no
        // activity can take it, the exception is printed and the download is dropped.
        setDownloadListener { url, _, _, _, _ ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 注册自定义的WebChromeClient
     */
    fun <T : SFWebChromeClient> updateWebChromeClient(webChromeClient: T) {
        // Gives the custom client bridgeAction before installing it, so title, console and ready
        // callbacks keep working.
        webChromeClient.updateBridgeAction(bridgeAction)
        setWebChromeClient(webChromeClient)
    }

    /**
     * 修改自定义的WebViewClient
     */
    fun customWebViewClient(webViewClient: WebViewClient) {
        // The given client is installed as is, without bridgeAction, and replaces the
        // SFWebViewClient set in init.
        setWebViewClient(webViewClient)
    }

    /**
     * 注册主要的Bridge相关属性
     */
    fun updateBridgeSettings(scheme: String, jsFileName: String) {
        bridgeSettings.scheme(scheme).jsFileName(jsFileName)
    }

    /**
     * 注册Bridge初始化数据
     */
    fun updateBridgeData(jsonObject: JSONObject, pageDataJson: String) {
        // Takes effect only if called before the next notifyBridgeReady, which reads
        // bridgeBaseData at that moment.
        bridgeBaseData = BridgeBaseData(jsonObject, pageDataJson)
    }

    /**
     * 修改自定义的WebChromeClient
     */
    fun customWebChromeClient(webChromeClient: WebChromeClient) {
        // Installed without bridgeAction, unlike updateWebChromeClient.
        setWebChromeClient(webChromeClient)
    }

    /**
     * 执行脚本
     */
    private fun evaluateJavascript(url: String) {
        // Every call is posted to the main thread, so callers on other threads can use it, and
        // calls run in the order they were made. The javascript: prefix is parsed as a statement
        // label by evaluateJavascript, so the same string works on both branches.
        MainScope().launch(Dispatchers.Main) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(url) { }
            } else {
                JSHookAop.loadUrl(this@NXWebView, url)
                loadUrl(url)
            }
        }
    }

    // 通知桥已经建立
    internal fun notifyBridgeReady() {
        // Scheme and init data are queued before initReadyEvent; the Base64 text is written with
        // NO_WRAP, so it holds no newline, quote or backslash that could end the single-quoted
        // literal.
        evaluateJavascript("javascript:window.SFAppBridge.setScheme('${bridgeSettings.bridgeScheme}')")
        val initData = bridgeBaseData.initData.toString()
        evaluateJavascript("javascript:window.SFAppBridge.initData('${Base64Utils.encode(initData, Base64.NO_WRAP)}')")
        // With empty page data, initReadyEvent is called with no argument.
        if (bridgeBaseData.pageData.isNotEmpty()) {
            evaluateJavascript("javascript:window.SFAppBridge.initReadyEvent('${Base64Utils.encode(bridgeBaseData.pageData, Base64.NO_WRAP)}')")
        } else {
            evaluateJavascript("javascript:window.SFAppBridge.initReadyEvent()")
        }
        // The native listener is told as soon as the scripts are queued, not after they have run.
        mOnBridgeEventListener?.onBridgeReady()
    }

    // 注入JS
    internal fun injectJS() {
        Log.e("开始注入JS", "" + System.currentTimeMillis() / 1000)
        // Reads the asset only while the shared copy is null or empty.
        if (bridgeJSContent.isNullOrEmpty()) {
            bridgeJSContent = WMBridgeUtil.readFromAssert(bridgeSettings.bridgeJSFileName, context)
        }
        // A missing or empty asset throws to whichever client callback triggered the injection.
        if (bridgeJSContent.isNullOrEmpty()) {
            throw Exception("注入JS失败")
        } else {
            Log.e("注入JS完成", "" + System.currentTimeMillis() / 1000)
            evaluateJavascript("javascript:$bridgeJSContent")
        }
    }

    // 注册Bridge回调的监听器
    fun registerOnBridgeEventListener(listener: OnBridgeEventListener) {
        this.mOnBridgeEventListener = listener
    }

    // 监听URL
    internal fun interceptUrl(url: String) {
        // Nothing happens without a listener, and empty URLs are dropped.
        mOnBridgeEventListener?.let {
            if (!TextUtils.isEmpty(url)) {
                it.onReceiveMessage(url)
            }
        }
    }

    // 监听Console
    internal fun interceptConsole(message: ConsoleMessage) {
        mOnBridgeEventListener?.onReceiveConsole(message)
    }

    /**
     * 通知监听器
     */
    fun <T> notifyListener(name: String, castValue: T) {
        try {
            // The value is wrapped as ResponseModel with status 0 and serialized by Gson; any
            // exception while building the call is printed and swallowed.
            evaluateJavascript("javascript:window.SFAppBridge.notifyListener(${quoteJs(name)},'${Base64Utils.encode(createNotifyData(0, castValue), Base64.NO_WRAP)}')")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 通知监听器，使用JSON字符串
     */
    fun notifyListener(listenerName: String, jsonString: String) {
        // The string is sent as given, without the status wrapper the generic version adds.
        evaluateJavascript("javascript:window.SFAppBridge.notifyListener(${quoteJs(listenerName)},'${Base64Utils.encode(jsonString, Base64.NO_WRAP)}')")
    }

    /**
     * 将字符串转换为JS字符串字面量
     */
    private fun quoteJs(value: String): String {
        val sb = StringBuilder(value.length + 2).append('\'')
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c == '_' || c == '.' || c == '-') {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        return sb.append('\'').toString()
    }

    /**
     * 构造新数据
     */
    private fun <T> createNotifyData(status: Int, value: T): String {
        // Reached from the generic callers, because a plain type parameter T does not match the
        // JSONObject overload.
        val model = ResponseModel(status, value)
        return WebPluginManager.gson.toJson(model)
    }

    /**
     * 构造新数据
     */
    private fun createNotifyData(status: Int, `object`: JSONObject): JSONObject {
        // Builds {"status": status, "result": object}; if put throws, the partly filled object is
        // still returned.
        val data = JSONObject()
        try {
            data.put("status", status)
            data.put("result", `object`)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return data
    }

    /**
     * 返回给js数据
     */
    fun <T> invokeCallback(jsCallback: String, status: Int, castValue: T) {
        try {
            // Only this call checks that SFAppBridge.notify exists, so calling it before injection
            // does nothing on the page instead of raising a script error.
            evaluateJavascript("""
            javascript: 
            if (window.SFAppBridge && window.SFAppBridge.notify) {
                window.SFAppBridge.notify(${quoteJs(jsCallback)}, '${Base64Utils.encode(createNotifyData(status, castValue), Base64.NO_WRAP)}');
            }
        """.trimIndent())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 返回给js数据
     */
    fun sendMessage(jsCallback: String, status: Int, result: JSONObject) {
        try {
            // For example, status 1 and {"a":2} give {"status":1,"result":{"a":2}}, which is then
            // Base64-encoded.
            val data = createNotifyData(status, result).toString()
            evaluateJavascript("javascript:window.SFAppBridge.notify(${quoteJs(jsCallback)},'${Base64Utils.encode(data, Base64.NO_WRAP)}')")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 返回给js字符串
     */
    fun sendMessage(jsCallback: String, data: String) {
        // Both the name and the data go as quoted literals rather than Base64, and the page is
        // asked not to parse the data.
        evaluateJavascript("javascript:window.SFAppBridge.notifyWithoutParse(${quoteJs(jsCallback)},${quoteJs(data)})")
    }

    /**
     * 返回给js数据
     */
    fun responseTo(jsCallback: String, status: Int, result: JSONObject) {
        // Same as sendMessage with a JSONObject.
        sendMessage(jsCallback, status, result)
    }

    /**
     * 返回给js字符串
     */
    fun responseTo(jsCallback: String, data: String) {
        // Same as sendMessage with a string.
        sendMessage(jsCallback, data)
    }

    /**
     * 资源回收
     */
    fun onDestroy() {
        // Child views are removed before destroy; the view must not be used afterwards.
        removeAllViews()
        destroy()
    }

    /**
     * 同 onDestroy
     */
    fun onDestory() {
        // Delegates to onDestroy.
        onDestroy()
    }

    /**
     * 配置bridge参数
     */
    fun setBridgeSettings(scheme: String, jsFileName: String) {
        // Same as updateBridgeSettings; init calls this one.
        updateBridgeSettings(scheme, jsFileName)
    }

    /**
     * 配置bridge首个通知数据
     */
    fun setBridgeData(jsonObject: JSONObject, pageDataJson: String) {
        // Same as updateBridgeData.
        updateBridgeData(jsonObject, pageDataJson)
    }

    /**
     * 获取 WebView 所有缓存的大小
     * @return 返回所有缓存的总大小，单位为字节（B）
     */
    fun getCacheSize(): Long {
        // Adds the sizes of the directories that exist; if an exception is thrown, the sum
        // collected so far is returned.
        var size: Long = 0
        try {
            getWebViewCacheDirs().forEach { dir ->
                if (dir.exists()) {
                    size += getFolderSize(dir)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 清理 WebView 所有缓存
     * @return 是否成功清理缓存
     */
    fun clearAllCache(): Boolean {
        // Measures, clears through the WebView APIs, deletes the files and measures again. It
        // returns false only when an exception reaches this catch; failed file deletions still
        // return true. WebStorage.deleteAllData is not limited to this view, while clearHistory
        // is.
        return try {
            Log.d("WebViewCache", "开始清理WebView缓存...")
            val sizeBefore = getCacheSize()
            Log.d("WebViewCache", "清理前缓存大小: ${formatCacheSize(sizeBefore)}")

            // 清理 WebView 自带的缓存
            clearCache(true)        // 清理所有缓存，包括js和图片缓存
            
            // 清理 WebView 相关的缓存和表单数据
            clearHistory()          // 清理历史记录
            clearFormData()         // 清理表单数据
            
            // 清理WebStorage
            WebStorage.getInstance().deleteAllData()
            
            // 清理WebViewDatabase
            WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword()

            // 物理删除相关缓存文件
            getWebViewCacheDirs().forEach { dir ->
                if (dir.exists()) {
                    // The result of deleteDir is ignored.
                    deleteDir(dir)
                }
            }
            
            val sizeAfter = getCacheSize()
            Log.d("WebViewCache", "清理后缓存大小: ${formatCacheSize(sizeAfter)}")
            // The difference can come out negative if storage grew during the clearing.
            Log.d("WebViewCache", "清理完成，释放空间: ${formatCacheSize(sizeBefore - sizeAfter)}")
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 获取所有 WebView 相关的缓存目录
     */
    private fun getWebViewCacheDirs(): List<File> {
        // A fixed list of candidate paths; callers skip the ones that do not exist.
        val dirs = mutableListOf<File>()
        
        // 基本缓存目录
        dirs.add(File(context.cacheDir, "org.chromium.android_webview"))
        dirs.add(File(context.cacheDir, "WebView"))
        dirs.add(File(context.cacheDir, "webviewCacheChromium"))
        
        // 数据目录
        dirs.add(File(context.filesDir, "webview"))
        dirs.add(File(context.filesDir, "webviewCache"))
        
        // 应用私有数据目录
        dirs.add(File(context.cacheDir, "app_webview"))
        dirs.add(File(context.applicationInfo.dataDir, "app_webview"))
        
        // 数据库目录
        val databasePath = context.applicationContext.getDir("database", Context.MODE_PRIVATE)
        // getDir creates this directory if it is missing, so it always exists here. It is also the
        // geolocation database path set in updateWebSettings, and it is recreated by the next call
        // after clearAllCache deletes it.
        dirs.add(databasePath)
        
        // 去重
        return dirs.distinctBy { it.absolutePath }
    }

    /**
     * 递归计算目录大小
     */
    private fun getFolderSize(dir: File): Long {
        var size: Long = 0
        try {
            // A file returns its length and a directory sums its children; when listFiles returns
            // null, a directory counts as 0.
            if (dir.isDirectory) {
                dir.listFiles()?.forEach { file ->
                    size += getFolderSize(file)
                }
            } else {
                size = dir.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 递归删除目录
     */
    private fun deleteDir(dir: File): Boolean {
        // A missing path counts as deleted.
        if (!dir.exists()) return true
        try {
            // Children go first because File.delete fails on a non-empty directory; children's
            // results are ignored, so a child that fails makes the parent's delete return false.
            if (dir.isDirectory) {
                val children = dir.listFiles()
                if (children != null) {
                    for (child in children) {
                        deleteDir(child)
                    }
                }
            }
            return dir.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 将字节数转换为可读的文件大小
     */
    fun formatCacheSize(size: Long): String {
        return when {
            // 1023 gives "1023 B", 1536 gives "1.50 KB" and 5242880 gives "5.00 MB"; String.format
            // uses the default locale, so the decimal mark can be a comma.
            size < 1024 -> "$size B"
            size < 1024 * 1024 -> String.format("%.2f", size / 1024.0f) + " KB"
            size < 1024 * 1024 * 1024 -> String.format("%.2f", size / (1024.0f * 1024.0f)) + " MB"
            else -> String.format("%.2f", size / (1024.0f * 1024.0f * 1024.0f)) + " GB"
        }
    }
}
