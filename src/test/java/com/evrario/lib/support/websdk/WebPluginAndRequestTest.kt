/*
 * Checks two bridge actions that need the network, plugin install and sendRequest, against a local
 * StandInServer. The server runs once for the class. Before each test the web manager is
 * initialised again to point at it and the saved plugin list is dropped, so every test starts from
 * the same configuration. Download and request work runs on real threads, so the tests poll with
 * Web.waitFor instead of idling the looper once.
 */
package com.evrario.lib.support.websdk

import com.evrario.sffood.user.launch.StandInServer
import android.app.Application
import android.webkit.CookieManager
import com.evrario.lib.support.websdk.model.WebConfigModel
import com.solrodor.cookie.CookieStore
import java.io.File
import org.json.JSONObject
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WebTestApp::class)
class WebPluginAndRequestTest {

    companion object {
        /**
         * Set in start() and closed in stop(), once per class. It is lateinit because the JUnit
         * class hooks assign it.
         */
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun start() { server = StandInServer() }

        @AfterClass @JvmStatic
        fun stop() { server.close() }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtServer() {
        // Initialising again replaces the host that WebTestApp set at application start. Plugin
        // downloads and relative request URLs then go to this server.
        NXWebManager.init(app, WebConfigModel(pluginDownloadHost = server.url, platfrom = "sffood-user",
            appVersion = "2.3.7", requestBaseApi = server.url))
        // The tests share one process: drop the plugin list an earlier test saved.
        WebPluginManager.refreshPlugins()
    }

    @Test
    fun thePluginPageIsDownloadedInstalledAndOpened() {
        // An empty url together with a plugin id and a page name makes the fragment open a plugin
        // page instead of a web address.
        val fragment = Web.host(TestWebFragment(), url = "", pluginId = "com.evrario.plugin.fzfengshi", page = "main")
        val web = Web.webView(fragment)
        // Download and install finish off the main thread. The page counts as opened once the
        // WebView has loaded any URL at all.
        Web.waitFor("plugin page") { shadowOf(web).lastLoadedUrl != null }
        val dir = File(app.filesDir, "SFWebPlugins/com.evrario.plugin.fzfengshi")
        // The loaded address is the installed index.html under filesDir/SFWebPlugins/<pluginId>,
        // with app_host set to the URL-encoded server address.
        assertEquals("file://$dir/index.html?app_host=" + java.net.URLEncoder.encode(server.url, "UTF-8"), shadowOf(web).lastLoadedUrl)
        assertTrue(File(dir, "index.html").isFile)

        // reLoadPlugin opens another page of the installed plugin, the query appended as given.
        Web.send(web, "reLoadPlugin", JSONObject().put("pageName", "main").put("queryParams", "?tab=2"))
        // There is no app_host here: the given query string takes the place of the one used on the
        // first load.
        assertEquals("file://$dir/index.html?tab=2", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun sendRequestAnswersStatusHeadersAndBodyAndSharesCookies() {
        val web = Web.webView(Web.host(TestWebFragment()))
        // The relative url is answered by the server set as requestBaseApi. The Cookie header
        // travels as a JSON string inside headers.
        Web.send(web, "sendRequest", JSONObject().put("url", "/fox/api/apppluginlist").put("httpMethod", "POST")
            .put("contentType", "application/x-www-form-urlencoded").put("httpBody", "project_name=sffood-user")
            .put("headers", JSONObject().put("Cookie", "fsUss=abc123; ussExtend=x9").toString()), "onResponse")
        // The answer arrives asynchronously. Waiting for this callback name skips any earlier
        // notify.
        Web.waitFor("sendRequest answer") { Web.lastNotify(web)?.first == "onResponse" }
        val answer = Web.lastNotify(web)!!.second
        assertEquals(0, answer.getInt("status"))
        val result = answer.getJSONObject("result")
        // status 0 is the bridge outcome. statusCode and success describe the HTTP response, and
        // responseBody is the raw body text, parsed here to read errno.
        assertEquals(200, result.getInt("statusCode"))
        assertTrue(result.getBoolean("success"))
        assertEquals(0, JSONObject(result.getString("responseBody")).getInt("errno"))
        // Header values keep their own ':' (a Date has several).
        val headers = JSONObject(result.getString("responseHeaders"))
        assertTrue(headers.getString("Date").matches(Regex(".*\\d\\d:\\d\\d:\\d\\d.*")))

        // The page's cookie went into the shared store (OkHttp) and into the WebView's CookieManager.
        assertTrue(CookieStore.getInstance().all.any { it.name() == "fsUss" && it.value() == "abc123" })
        assertTrue(CookieManager.getInstance().getCookie("127.0.0.1")!!.contains("fsUss=abc123"))
    }
}
