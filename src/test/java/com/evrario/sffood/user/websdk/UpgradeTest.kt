/*
 * Tests the page's checkUpdate against releases the test server publishes through its debug
 * endpoint. Each test first leaves exactly one release on the server and sends checkUpdate from
 * the page. It then plays the parts Android would: it builds the UpgradeActivity from the intent
 * the app started, and runs DownloadApkService from the service intent the dialog's button
 * started. Results are read from the dialog's views, the progress broadcasts and the install
 * intent. Static state is reset before each test, and every UpgradeActivity built is torn down
 * after it.
 */
package com.evrario.sffood.user.websdk

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.evrario.lib.support.websdk.NXWebView
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.upgrade.R
import com.evrario.upgrade.cache.UpgradeCache
import com.evrario.upgrade.foregroundservice.DownloadApkService
import com.evrario.upgrade.ui.dialog.UpgradeActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.net.URLEncoder

/** The page's checkUpdate: Upgrader's check against the stand-in server, its dialog, the APK download and install. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class)
class UpgradeTest : AppWebTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers of the activities built by checkAndShowDialog, destroyed in
     * closeUpgradeActivities.
     */
    private val upgradeActivities = mutableListOf<ActivityController<UpgradeActivity>>()

    @Before
    fun clearUpgradeState() {
        // Singletons outlive a test: the cached answer, the time the dialog was last shown, and
        // FileProvider's roots (each test's app has its own cache dir).
        UpgradeCache.instance.response = null
        // Both fields are static, so they are reached through a null receiver; the notifier's time
        // goes back to 0 and the provider's map is emptied.
        Class.forName("com.evrario.upgrade.ui.DownloadNotifier").getDeclaredField("lastShownTime")
            .apply { isAccessible = true }.setLong(null, 0L)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun closeUpgradeActivities() {
        // runCatching lets the remaining controllers be torn down even if one of them throws.
        upgradeActivities.forEach { runCatching { it.pause().stop().destroy() } }
    }

    @Test
    fun newerVersionShowsTheDialogAndItsDownloadEndsInTheInstallIntent() {
        publishOnly("2.4.0", "&title=" + enc("发现新版本") + "&content=" + enc("<p>首页改版</p>"))
        val progress = mutableListOf<Int>()
        // Registered before the check so every progress broadcast of the download is recorded; an
        // intent without the extra adds -1.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                progress += intent.getIntExtra("DOWNLOAD_PROGRESS", -1)
            }
        }, IntentFilter("UPDATE_DOWNLOAD_PROGRESS"), Context.RECEIVER_NOT_EXPORTED)

        val dialog = checkAndShowDialog(AppWeb.webView(AppWeb.launchMain()))
        assertEquals("发现新版本", text(dialog, R.id.titleText))
        assertEquals("v2.4.0", text(dialog, R.id.versionText))
        assertTrue(text(dialog, R.id.tvContent).contains("首页改版"))

        dialog.findViewById<View>(R.id.primaryButton).performClick()
        runDownloadService()
        val install = waitForInstallIntent()
        // The last broadcast progress must be 100.
        assertEquals(100, progress.last())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.secondaryButton).visibility)
        assertEquals("安装", text(dialog, R.id.secondaryButton))
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install URI's last segment names the downloaded file inside cacheDir/upgrade, whose
        // bytes must equal what the server serves for the release.
        val apk = File(File(app.cacheDir, "upgrade"), install.data!!.lastPathSegment!!)
        assertArrayEquals(URL(server.url + "/fox/download/sffood-user-2.4.0.apk").readBytes(), apk.readBytes())
    }

    @Test
    fun noNewerVersionShowsNothing() {
        // Publishing the installed versionName leaves the server with nothing newer than the app.
        publishOnly(app.packageManager.getPackageInfo(app.packageName, 0).versionName)
        AppWeb.send(AppWeb.webView(AppWeb.launchMain()), "checkUpdate")
        AppWeb.waitFor("the upgrade answer") { UpgradeCache.instance.response != null }
        // Lets anything the answer posted run before asserting that no UpgradeActivity was
        // started.
        AppWeb.idle()
        assertNull(nextStarted(UpgradeActivity::class.java.name))
    }

    @Test
    fun failedDownloadOffersRetry() {
        // With available=0 on the release, the test expects the first download to end in the
        // failed state.
        publishOnly("2.5.0", "&available=0")
        val dialog = checkAndShowDialog(AppWeb.webView(AppWeb.launchMain()))
        dialog.findViewById<View>(R.id.primaryButton).performClick()
        runDownloadService()
        AppWeb.waitFor("the failed state") { text(dialog, R.id.titleText) == "下载失败" }
        assertEquals("重试", text(dialog, R.id.primaryLabel))

        // Publishes 2.5.0 again without that flag; the retry is then expected to reach the install
        // intent.
        server.get("/__debug/upgrade?version=2.5.0")
        dialog.findViewById<View>(R.id.primaryButton).performClick()
        runDownloadService()
        assertTrue(waitForInstallIntent().data.toString().endsWith("upgrade_2.5.0.apk"))
    }

    @Test
    fun forcedUpgradeHasNoCancel() {
        publishOnly("2.6.0", "&force=1")
        val dialog = checkAndShowDialog(AppWeb.webView(AppWeb.launchMain()))
        // Checked both when the dialog first shows and after the download has finished.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cancelButton).visibility)
        dialog.findViewById<View>(R.id.primaryButton).performClick()
        runDownloadService()
        waitForInstallIntent()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cancelButton).visibility)
    }

    @Test
    fun secondCheckWithinTheMaxAgeUsesTheCachedAnswer() {
        publishOnly("2.4.0")
        val web = AppWeb.webView(AppWeb.launchMain())
        checkAndShowDialog(web)
        // The server's check counter before the second checkUpdate; an equal count afterwards
        // means the app answered from its cache.
        val checks = checks()
        AppWeb.send(web, "checkUpdate")
        AppWeb.idle()
        assertEquals(checks, checks())
    }

    /** The server's releases become just this one (withdrawing the others). */
    private fun publishOnly(version: String, extra: String = "") {
        // extra is appended straight after the version, so it must start with "&"; for example
        // publishOnly("2.6.0", "&force=1") requests ?version=2.6.0&force=1 once every listed
        // release has been withdrawn.
        val releases = server.get("/__debug/upgrade").getJSONObject("data").getJSONArray("releases")
        for (i in 0 until releases.length()) server.get("/__debug/upgrade?withdraw=1&version=" + releases.getString(i))
        server.get("/__debug/upgrade?version=$version$extra")
    }

    private fun checks() = server.get("/__debug/upgrade").getJSONObject("data").getInt("checks")

    /**
     * Encodes as UTF-8 so the non-ASCII title and the HTML content survive the query string.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    /**
     * Takes started activities from the shadow queue until one is for className or has
     * ACTION_VIEW, and each one passed over is removed from the queue. The final check returns a
     * VIEW intent only when ACTION_VIEW itself was asked for, and otherwise only an intent for the
     * named class.
     */
    private fun nextStarted(className: String): Intent? {
        val shadow = shadowOf(app)
        var intent = shadow.nextStartedActivity
        while (intent != null && intent.component?.className != className && intent.action != Intent.ACTION_VIEW) {
            intent = shadow.nextStartedActivity
        }
        return intent?.takeIf { it.component?.className == className || className == Intent.ACTION_VIEW }
    }

    /** The page asks, the app starts UpgradeActivity; it is run here as Android would, and its dialog returned. */
    private fun checkAndShowDialog(web: NXWebView): Dialog {
        AppWeb.send(web, "checkUpdate")
        var started: Intent? = null
        // waitFor polls nextStarted until it returns an intent, which the lambda keeps in started.
        AppWeb.waitFor("UpgradeActivity") { started = nextStarted(UpgradeActivity::class.java.name); started != null }
        // setup() takes the activity through create, start and resume, and its controller is kept
        // so it is torn down after the test.
        upgradeActivities += Robolectric.buildActivity(UpgradeActivity::class.java, started).setup()
        // Relies on the activity having shown its dialog during setup.
        return ShadowDialog.getLatestDialog()
    }

    /** The download service the dialog started, run as Android would. */
    private fun runDownloadService() {
        // Robolectric records a started service without running it. The recorded intent must
        // therefore be the download service's, and it is then used to create the service and
        // deliver a start command with flags 0 and start id 1.
        val intent = shadowOf(app).nextStartedService
        assertEquals(DownloadApkService::class.java.name, intent.component?.className)
        Robolectric.buildService(DownloadApkService::class.java, intent).create().startCommand(0, 1)
    }

    private fun waitForInstallIntent(): Intent {
        var install: Intent? = null
        // The install is an ACTION_VIEW activity start, so nextStarted is asked for that action.
        AppWeb.waitFor("the install intent") { install = nextStarted(Intent.ACTION_VIEW); install != null }
        return install!!
    }
}
