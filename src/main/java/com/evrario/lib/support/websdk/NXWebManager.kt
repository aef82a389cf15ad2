package com.evrario.lib.support.websdk

import android.content.Context
import android.content.MutableContextWrapper
import com.evrario.lib.support.websdk.model.WebConfigModel
import com.evrario.lib.support.websdk.plugin.PluginInfoManager
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import com.evrario.lib.support.websdk.plugin.WebPluginOpen

/**
 * Name of the bridge script file the web SDK uses.
 */
const val SF_APP_JS_PATH = "sfappmin2.0.js"

/**
 * The web SDK's configuration and entry points. The Application calls init once at start; the
 * other members read what it was given.
 */
object NXWebManager {

    /** The application context, set by init (SharedPrefManager reads it). */
    lateinit var instance: Context

    private lateinit var config: WebConfigModel

    // At most one pre-built WebView, waiting for the next page.
    private var cachedWebView: NXWebView? = null

    fun init(context: Context, config: WebConfigModel) {
        instance = context.applicationContext
        this.config = config
    }

    val pluginDownloadHost: String
        get() = config.pluginDownloadHost

    val platfrom: String
        get() = config.platfrom

    val appVersion: String
        get() = config.appVersion

    fun getScheme(): String = config.scheme

    fun getJsFileName(): String = config.jsFileName ?: SF_APP_JS_PATH

    fun getRequestBaseApi(): String = config.requestBaseApi

    fun isCompatibilityModeRequest(): Boolean = config.isCompatibilityModeRequest

    /**
     * The pre-built WebView if there is one (moved onto this context), otherwise a new one.
     */
    fun acquireNXWebView(context: Context): NXWebView {
        val webView = cachedWebView
        cachedWebView = null
        if (webView != null) {
            (webView.context as MutableContextWrapper).baseContext = context
            return webView
        }
        return NXWebView(MutableContextWrapper(context), getScheme(), getJsFileName())
    }

    /**
     * Builds a WebView ahead of time, on the application context, unless one is waiting already.
     */
    fun createWebViewToCache(context: Context) {
        if (cachedWebView == null) {
            cachedWebView = NXWebView(MutableContextWrapper(context.applicationContext), getScheme(), getJsFileName())
        }
    }

    /**
     * Hands callback the file:// URL of the plugin's page (null when the plugin or page can't be
     * had). A plugin not in the stored list is looked up on the server first; one not downloaded
     * yet is downloaded and installed before the callback runs (on the main thread).
     */
    fun openPlugin(context: Context, webView: NXWebView, pluginId: String, pageName: String, callback: (String?) -> Unit) {
        val appContext = context.applicationContext
        val open = {
            WebPluginManager.downloadIfNeed(appContext, pluginId) { _, _, _ ->
                callback(WebPluginOpen.getPluginOpenUrl(appContext, pluginId, pageName))
            }
        }
        if (WebPluginManager.findPluginById(pluginId) == null) {
            PluginInfoManager.updatePluginInfo(appContext) { _, _, _ -> open() }
        } else {
            open()
        }
    }
}
