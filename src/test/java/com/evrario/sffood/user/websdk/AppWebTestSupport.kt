package com.evrario.sffood.user.websdk

import com.evrario.sffood.user.launch.StandInServer
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.lib.support.websdk.Web
import com.evrario.sffood.user.MainActivity
import com.evrario.sffood.user.R
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.pass.UserSession
import com.evrario.sffood.user.support.privacy.PrivacyAgreementStore
import com.evrario.sfmixpush.PushCallback
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.modle.Message
import com.evrario.sfmixpush.modle.PushPlatformConfig
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import com.evrario.lib.support.websdk.plugin.WebPluginManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** stubs/server/server.py on a free loopback port; the app (SFFoodApplication) is pointed at it by its setting. */
class AppServer(private val server: StandInServer = StandInServer()) : AutoCloseable {
    val url: String = server.url

    init {
        // This is set in init, before any activity starts, so the application picks up this
        // server's URL. close() clears it again.
        System.setProperty(SFFoodApplication.BASE_URL_SETTING, url)
    }

    fun get(pathAndQuery: String, fsUss: String? = null): JSONObject = server.get(pathAndQuery, fsUss)

    /** Logs a phone in through the server's SMS login and company choice; answers (fsUss, ussExtend). */
    fun login(phone: String, companyId: String): Pair<String, String> {
        get("/fsweb/userapp/user/new/sendVerifyCode?phone=$phone")
        // The server tells the code it sent, so no SMS is needed.
        val code = server.codeFor(phone)
        get("/fsweb/userapp/user/middle/phone/login?phone=$phone&code=$code")
        // The tokens come only from the company-choice answer; sending the code and logging in
        // come before it.
        val data = get("/fsweb/userapp/user/middle/phone/changeAuthCompany?phone=$phone&companyId=$companyId&auditType=0")
            .getJSONObject("data")
        return data.getString("fsUss") to data.getString("ussExtend")
    }

    override fun close() {
        server.close()
        // Cleared so that later classes do not reach a closed server through it.
        System.clearProperty(SFFoodApplication.BASE_URL_SETTING)
    }
}

/** One stand-in server per test class; each test's activities end after it. */
abstract class AppWebTestBase {
    companion object {
        /**
         * Shared by all tests in a class, so logins and queued pushes carry over from one test to
         * the next within the class.
         */
        lateinit var server: AppServer

        @BeforeClass @JvmStatic
        fun startServer() { server = AppServer() }

        @AfterClass @JvmStatic
        fun stopServer() { server.close() }
    }

    @After
    fun finishActivities() = AppWeb.finishAll()
}

/** Drives MainActivity's web container from the page's side. */
object AppWeb {
    fun idle() = Web.idle()

    fun waitFor(what: String, check: () -> Boolean) = Web.waitFor(what, check)

    /** The session the app keeps, and push set up so the uid can be bound after a switch. */
    fun signIn(session: Pair<String, String>, serverUrl: String) {
        PassManager.fsUss = session.first
        PassManager.ussExtend = session.second
        UserSession.syncCookies(false)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("JPUSH_APPKEY", "test-jpush") }
        // Same push setup as the login tests: the meta-data is written first because the app key
        // is read from it.
        SFMixPushManager.init(CommonConfig("sffood-user", "7c1e2a9b5d3f4e60", serverUrl, "test-cuid"),
            PushPlatformConfig.JPush, object : PushCallback {
                override fun onTextMessage(message: Message) {}
                override fun onNotificationClick(message: Message) {}
            })
    }

    private val started = mutableListOf<ActivityController<*>>()

    /**
     * MainActivity, consent already given today, so no agreement dialog covers the page. The tests share one
     * process: the plugin list an earlier test's server gave is dropped first (this test's preferences are empty).
     */
    fun launchMain(): MainActivity {
        WebPluginManager.refreshPlugins()
        PrivacyAgreementStore.setAgreed(true)
        // Stamped with the current time so the consent counts as given today.
        PrivacyAgreementStore.agreedTime = System.currentTimeMillis()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        started += controller
        idle()
        return controller.get()
    }

    /** Ends the activities a test started, so their fragments leave the WeChat and company-switch notifiers. */
    fun finishAll() {
        // runCatching makes sure one controller that fails to wind down does not keep the others
        // from ending.
        started.forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
    }

    fun navHost(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    fun nav(activity: MainActivity): NavController = navHost(activity).navController
    fun screen(activity: MainActivity): Fragment = navHost(activity).childFragmentManager.primaryNavigationFragment!!

    fun inner(activity: MainActivity): SFFoodInnerWebFragment {
        // The outer web fragment holds the inner one in containerLl. first() fails if there is no
        // web fragment on the nav host.
        val outer = navHost(activity).childFragmentManager.fragments.filterIsInstance<SFFoodWebFragment>().first()
        return outer.childFragmentManager.findFragmentById(R.id.containerLl) as SFFoodInnerWebFragment
    }

    fun webView(activity: MainActivity): NXWebView = find(inner(activity).requireView())!!

    /**
     * Depth-first search; the first WebView found is used.
     */
    private fun find(view: View): NXWebView? = when (view) {
        is NXWebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** The page navigates to sfic://websdk?action=...&params=...&callback=...; the WebViewClient hands it on. */
    fun send(web: NXWebView, action: String, params: JSONObject? = null, callback: String = "cb") {
        val url = "sfic://websdk?action=$action" + (params?.let { "&params=" + Uri.encode(it.toString()) } ?: "") +
            "&callback=$callback"
        // check fails if the WebViewClient does not report the URL as handled.
        check(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url))
        idle()
    }

    /** The last SFAppBridge.notify(callback, base64) the WebView ran, as (callback, {status, result}). */
    fun lastNotify(web: NXWebView): Pair<String, JSONObject>? {
        val js = shadowOf(web).lastEvaluatedJavascript ?: return null
        // The second argument is Base64 of UTF-8 JSON. The match stops at a single quote, so
        // neither argument may contain one.
        val m = Regex("""SFAppBridge\.notify\('([^']*)',\s*'([^']*)'\)""").find(js) ?: return null
        return m.groupValues[1] to JSONObject(String(Base64.decode(m.groupValues[2], Base64.NO_WRAP), Charsets.UTF_8))
    }

    /** Waits for the answer to callback and gives {status, result}. */
    fun answer(web: NXWebView, callback: String): JSONObject {
        // Only the latest evaluated script is read, so an answer to another callback that comes
        // later hides this one.
        waitFor("answer to $callback") { lastNotify(web)?.first == callback }
        return lastNotify(web)!!.second
    }
}
