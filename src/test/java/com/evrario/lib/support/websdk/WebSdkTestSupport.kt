/*
 * Test scaffolding for the web container. It provides an application that initialises dialogs and
 * the web manager, a bare activity that hosts fragments, a fragment that records business and
 * custom actions, and the Web helper, which plays the page's side. Web.host attaches a fragment
 * and Web.webView finds its NXWebView. send and callNative deliver bridge URLs the two ways a page
 * can, and lastNotify decodes the reply the container evaluated as JavaScript. Each acting helper
 * idles the main looper afterwards, so replies posted there are visible when it returns.
 */
package com.evrario.lib.support.websdk

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.evrario.lib.base.ui.BaseUIApplication
import com.evrario.lib.base.ui.loading.LoadingActivitySupport
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.support.websdk.model.WebConfigModel
import com.evrario.lib.support.websdk.model.WebTaskModel
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WebTestApp : BaseUIApplication() {
    override fun onCreate() {
        super.onCreate()
        DialogBuilderFactory.initialize(this, Color.BLUE, Color.RED)
        // This default configuration has no requestBaseApi; tests that need a server call init
        // again.
        NXWebManager.init(this, WebConfigModel(pluginDownloadHost = "http://127.0.0.1:9", platfrom = "sffood-user", appVersion = "2.3.7"))
    }
}

/**
 * The loading hooks are no-ops, so the container's loading calls do nothing. The theme is set
 * before super.onCreate because AppCompat views need an AppCompat theme.
 */
class WebHostActivity : AppCompatActivity(), LoadingActivitySupport {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    override fun showLoading() = Unit
    override fun dismissLoading(force: Boolean) = Unit
    override fun getSupportActivity() = Unit
}

/** A host of the container: records what reaches the business side and the custom actions. */
class TestWebFragment : WebFragment() {
    /**
     * Entries are plain strings such as "loading true" or "title true Name", kept in call order.
     */
    val business = mutableListOf<String>()
    val custom = mutableListOf<WebTaskModel>()
    /**
     * blockLoad returns this value, so a test can change it any time before the container asks.
     */
    var block = false

    override fun getBusinessActionSupport() = object : IBusinessActionSupport {
        override fun backHome() { business += "backHome" }
        override fun loading(isLoading: Boolean) { business += "loading $isLoading" }
        override fun checkUpdate(model: WebTaskModel) { business += "checkUpdate" }
        override fun logout() { business += "logout" }
        override fun nav2ChangePassword() { business += "changePassword" }
        override fun revokePolicy() { business += "revokePolicy" }
        override fun blockLoad(): Boolean = block
        override fun updateTitleBar(display: Boolean, title: String) { business += "title $display $title" }
    }

    override fun getUiConfigModel() = UIConfigModel(ImageUploadUIConfigModel(0))

    /**
     * Each custom action is stored exactly as received, so tests can assert on it.
     */
    override fun handleCustomWebSDKAction(model: WebTaskModel) { custom += model }
}

object Web {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until check holds (real threads may be working), up to 15 s. */
    fun waitFor(what: String, check: () -> Boolean) {
        // The deadline is 15 s of wall-clock time. Each round idles the looper, checks, then
        // sleeps 20 ms so background threads can make progress.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            idle()
            if (check()) return
            Thread.sleep(20)
        }
        // Throwing AssertionError makes a timeout read as a test failure that names what was
        // awaited.
        throw AssertionError("timed out waiting for $what")
    }

    fun <T : WebFragment> host(fragment: T, url: String = "https://page.example/index.html", pluginId: String = "", page: String = ""): T {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        val activity = Robolectric.buildActivity(WebHostActivity::class.java).setup().get()
        // These three arguments decide what the fragment opens: a URL by default, or, when the URL
        // is empty, a plugin id and page name.
        fragment.arguments = Bundle().apply {
            putString(WebFragment.ARG_ROUTER_URL, url)
            putString(WebFragment.ARG_ROUTER_PLUGIN_ID, pluginId)
            putString(WebFragment.ARG_ROUTER_PAGE_NAME, page)
        }
        // commitNow attaches the fragment synchronously, so its view and WebView exist when host
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /**
     * Throws if the fragment's view tree holds no NXWebView.
     */
    fun webView(fragment: WebFragment): NXWebView = find(fragment.requireView())!!

    /**
     * Searches depth first in child order, and the first NXWebView found wins.
     */
    private fun find(view: View): NXWebView? = when (view) {
        is NXWebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    fun url(action: String, params: JSONObject?, callback: String) =
        "sfic://websdk?action=$action" + (params?.let { "&params=" + Uri.encode(it.toString()) } ?: "") + "&callback=$callback"

    /** The page navigates to the bridge URL; the WebViewClient hands it on. */
    fun send(webView: NXWebView, action: String, params: JSONObject? = null, callback: String = "cb") {
        val u = url(action, params, callback)
        // check fails the test if the client did not claim the URL, that is, if the URL would have
        // been loaded as a page.
        check(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, u))
        idle()
    }

    /** The page calls window.HybridAPI.callNative(url). */
    fun callNative(webView: NXWebView, action: String, params: JSONObject? = null, callback: String = "cb") {
        // Reflection reaches callNative on whatever object was registered under the name
        // HybridAPI.
        val api = shadowOf(webView).getJavascriptInterface("HybridAPI")
        api.javaClass.getMethod("callNative", String::class.java).invoke(api, url(action, params, callback))
        idle()
    }

    /** The last SFAppBridge.notify(callback, base64) the WebView ran, as (callback, {status, result}). */
    fun lastNotify(webView: NXWebView): Pair<String, JSONObject>? {
        // Returns null when nothing has been evaluated yet, or when the last script is not a
        // notify call.
        val js = shadowOf(webView).lastEvaluatedJavascript ?: return null
        // Captures the callback name and the payload from the first notify in the script. Both are
        // single-quoted, so neither may contain a quote.
        val m = Regex("""SFAppBridge\.notify\('([^']*)',\s*'([^']*)'\)""").find(js) ?: return null
        // The payload is Base64 of UTF-8 JSON; NO_WRAP reads it as one unbroken line.
        val json = String(Base64.decode(m.groupValues[2], Base64.NO_WRAP), Charsets.UTF_8)
        return m.groupValues[1] to JSONObject(json)
    }

    fun clearJs(webView: NXWebView) {
        // An empty script becomes the last evaluated JavaScript. It matches no notify, so
        // lastNotify returns null until the next reply.
        webView.evaluateJavascript("", null)
    }
}
