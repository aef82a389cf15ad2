/*
 * Runs the program start against two local servers to check host-list switching and the hotfix
 * tip. The base-URL property is set before Robolectric creates the application, which
 * LazyApplication delays until start() asks for it. Tests wait on FXHost, HostConfig and started
 * activities rather than on fixed delays. stopServers clears the stored host and the property, so
 * the next start begins from the defaults.
 */
package com.evrario.sffood.user

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evrario.sffood.user.launch.StandInServer
import com.evrario.sffood.user.lib.network.HostConfig
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.pass.SFLoginActivity
import com.evrario.sffood.user.pass.UserSession
import com.evrario.sffood.user.splash.CustomerProtocolsDialogFragment
import com.evrario.sffood.user.support.privacy.PrivacyAgreementStore
import com.evrario.sffood.user.websdk.AppWeb
import com.fx.lib.host.FXHost
import com.fx.lib.host.disk.FXHostDisk
import com.fx.lib.host.ui.FXHostTipActivity
import com.fx.lib.hotfix.ui.FXHotfixTipActivity
import com.taobao.sophix.SophixManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import java.net.URLEncoder

/**
 * From the program's start (the Application is made only when a test asks for it, after the servers are set):
 * the backend setting's server serves the host lists, and the list names a second server as the host to use.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HostListAndHotfixTest {
    /**
     * Set as the base URL for the program start; it is the only server that accepts published host
     * lists.
     */
    private lateinit var server: StandInServer
    /**
     * The host the published lists point to; only it serves the newer agreement in the first test.
     */
    private lateinit var other: StandInServer

    @Before
    fun startServers() {
        server = StandInServer()
        other = StandInServer()
        // This must happen before the application is created, because the application reads the
        // property while it starts.
        System.setProperty(SFFoodApplication.BASE_URL_SETTING, server.url)
    }

    /** The stored host outlives the test in FXHostDisk; the next program start must begin with none. */
    @After
    fun stopServers() {
        FXHostDisk.url = null
        server.close()
        other.close()
        System.clearProperty(SFFoodApplication.BASE_URL_SETTING)
    }

    /**
     * Each pair is a host and its use flag. The list goes JSON-encoded in the query of a debug
     * request under the key user_hosts.
     */
    private fun publishHosts(vararg hosts: Pair<String, Boolean>) {
        val list = JSONArray(hosts.map { JSONObject().put("host", it.first).put("use", it.second) })
        server.get("/__debug/hosts?key=user_hosts&list=" + URLEncoder.encode(list.toString(), "UTF-8"))
    }

    private fun start(loggedIn: Boolean): SFFoodApplication {
        // The first getApplication call creates the application, which starts the host-list fetch.
        val app = RuntimeEnvironment.getApplication() as SFFoodApplication
        // The list's answer is handled on the main looper, so the session is in place before it.
        PassManager.fsUss = if (loggedIn) "stored-session" else ""
        return app
    }

    /**
     * Polls for the next started activity, which reading also consumes, then checks its class. A
     * different activity fails the test instead of being skipped.
     */
    private fun nextStarted(app: SFFoodApplication, what: Class<*>): Intent {
        var intent: Intent? = null
        AppWeb.waitFor(what.simpleName) { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(what.name, intent!!.component!!.className)
        return intent!!
    }

    @Test
    fun firstUsableHostIsTakenStoredAndRequestsGoToIt() {
        // The first entry is unusable and the next two are usable, so the switch goes to other:
        // the first usable entry, even though server is listed too.
        publishHosts("http://127.0.0.1:1" to false, other.url to true, server.url to true)
        start(loggedIn = false)
        AppWeb.waitFor("host switch") { FXHost.get() == other.url }
        // The chosen host is persisted and also becomes the network base URL.
        assertEquals(other.url, FXHostDisk.url)
        assertEquals(other.url, HostConfig.baseUrl)
        // The agreement check of the main screen now asks the new host: only it has this version.
        other.get("/__debug/privacy?version=9.9.9&text=" + URLEncoder.encode("新主机协议", "UTF-8"))
        // With an agreement dated 25 hours back and a version that only the new host serves, the
        // dialog can only come from the new host.
        PrivacyAgreementStore.setAgreed(true)
        PrivacyAgreementStore.agreedTime = System.currentTimeMillis() - 25 * 60 * 60 * 1000L
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = { main.supportFragmentManager.findFragmentByTag(CustomerProtocolsDialogFragment::class.java.name) as DialogFragment? }
        // The dialog is a fragment tagged with its class name. Its view exists only once it is
        // shown.
        AppWeb.waitFor("agreement dialog") { dialog()?.view != null }
        assertTrue(dialog()!!.requireView().findViewById<TextView>(R.id.tv_protocol).text.contains("新主机协议"))
    }

    @Test
    fun primaryListFailingTheFallbackListIsUsed() {
        // The primary list path answers with an error, so the start falls back to the other list.
        // The log check below expects the 503 to be reported under FXHost.
        server.get("/__debug/hosts?down=/NA/Host/pro_na_host.json")
        publishHosts(other.url to true)
        start(loggedIn = false)
        AppWeb.waitFor("host switch") { FXHost.get() == other.url }
        assertEquals(other.url, HostConfig.baseUrl)
        assertTrue(ShadowLog.getLogsForTag("FXHost").any { it.msg.contains("失败：503") })
    }

    @Test
    fun hostChangeWithALoggedInUserShowsTheTipAndItsButtonEndsAtLogin() {
        publishHosts(other.url to true)
        // With a session stored, the switch waits for the user, and the tip activity is started
        // instead.
        val app = start(loggedIn = true)
        val tip = nextStarted(app, FXHostTipActivity::class.java)
        // Nothing changes before the user answers the tip.
        assertEquals(server.url, HostConfig.baseUrl)
        // The tip activity is built from the intent it was started with. Its positive button
        // accepts the new host.
        Robolectric.buildActivity(FXHostTipActivity::class.java, tip).setup()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(other.url, FXHost.get())
        assertEquals(other.url, HostConfig.baseUrl)
        // Accepting the new host ends the session, and the login screen is started next.
        assertFalse(UserSession.isLoggedIn())
        nextStarted(app, SFLoginActivity::class.java)
    }

    @Test
    fun loadedPatchShowsTheHotfixTipAndRestartEndsTheProcess() {
        // Queues patch version 2.4.1-p1 for this start; the tip dialog must name it.
        SophixManager.getInstance().setNextPatch("2.4.1-p1")
        val app = start(loggedIn = false)
        val tip = nextStarted(app, FXHotfixTipActivity::class.java)
        Robolectric.buildActivity(FXHotfixTipActivity::class.java, tip).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.contains("2.4.1-p1"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button kills the process. Robolectric records the kill instead of ending
        // the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
