/*
 * Tests drive the log library through the real Application. A launched main screen and its clicks
 * are recorded, and a simulated 61-second pass of the main looper moves the logs to the offline
 * file cache and uploads them to the server's collector. Server-made requests for given days are
 * checked, shown through Uatu2UploadActivity and answered by confirming, refusing or reporting no
 * data. Each test first resets the static polling and upload state in restartUatu2, then reads
 * results back through the server's /__debug/logs and /__debug/offline endpoints, polling with
 * AppWeb.waitFor because the results are not ready when the triggering call returns.
 */
package com.evrario.uatu2

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.evrario.lib.common.device.cuid.CuidUtil
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.websdk.AppWeb
import com.evrario.sffood.user.websdk.AppWebTestBase
import com.evrario.uatu2.cache.memory.Uatu2MemCacheManager
import com.evrario.uatu2.helper.Uatu2FileUtil
import com.evrario.uatu2.helper.Uatu2HandlerPolling
import com.evrario.uatu2.manager.Uatu2LogManager
import com.evrario.uatu2.manager.Uatu2OfflineLogManager
import com.evrario.uatu2.model.uelog.Uatu2Network2Log
import com.evrario.uatu2.network.upload.ProgressRequestBody
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import com.evrario.uatu2.ui.Uatu2UploadActivity
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.zip.ZipInputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Log recording and upload as the program starts it (SFFoodApplication calls Uatu2.init, pointed at the
 * stand-in server): pages and clicks recorded and uploaded on the polling pass; a server-requested upload
 * through Uatu2UploadActivity; the user's refusal and a request with no data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class)
class LogUploadTest : AppWebTestBase() {
    /**
     * A getter, so each use reads the current test's Application rather than a value captured
     * once.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The tests share one process, and Uatu2 keeps what the first Application gave it: point its polling,
     * files and offline host at this test's Application and server again (as the first start does).
     */
    @Before
    fun restartUatu2() {
        Uatu2.application = app
        // These are private static fields, so they are reached by reflection and set with a null
        // receiver; clearing them makes the init below set them again.
        listOf("application", "mHandler", "onPolling").forEach { name ->
            Uatu2HandlerPolling::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        Uatu2HandlerPolling::class.java.getDeclaredField("activityCount").apply { isAccessible = true }.setInt(null, 0)
        // lastUploadTime belongs to the Uatu2LogManager object, so the object itself is the
        // receiver; zeroing it keeps an earlier test's upload time from carrying over.
        Uatu2LogManager::class.java.getDeclaredField("lastUploadTime").apply { isAccessible = true }.setLong(Uatu2LogManager, 0)
        Uatu2OfflineLogManager.host = server.url
        // A flag left set by an earlier test would otherwise remain; several tests assert it is
        // false when they end.
        Uatu2OfflineLogManager.isUploading = false
        // init runs last, after every field it may read has been reset.
        Uatu2.init(Uatu2.config)
    }

    /**
     * Advances the paused main looper's clock by 61 seconds, running each task posted within that
     * span.
     */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))

    /** A polling pass, until the main screen's page log is in the offline file cache. */
    private fun pollUntilCached() {
        poll()
        AppWeb.waitFor("offline log file") {
            // Matches any cached file whose text holds the main screen's page-show line.
            Uatu2FileUtil.cacheDirectory(true).listFiles()!!.any { it.readText().contains("pageShow：：sffood.user.MainActivity") }
        }
    }

    private fun collected(): JSONArray = server.get("/__debug/logs").getJSONObject("data").getJSONArray("lines")

    /**
     * Joins all collector lines with newlines, so one contains check covers them all.
     */
    private fun collectedText() = (0 until collected().length()).joinToString("\n") { collected().getString(it) }

    /**
     * first throws when no request has that e_id, which fails the test.
     */
    private fun offlineRequest(eId: String): JSONObject {
        val list = server.get("/__debug/offline").getJSONArray("data")
        return (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("e_id") == eId }
    }

    /** The server asks this device for its logs of the given days. */
    private fun askForLogs(tipType: String, dates: String): String =
        server.get("/__debug/offline?device_id=${CuidUtil.getCUID(app)}&e_tip_type=$tipType&e_dates=$dates")
            .getJSONObject("data").getString("e_id")

    /**
     * Formats today as year-month-day with dashes, the form sent as e_dates; with dashes turned
     * into underscores it is also the prefix of the zip entries.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** The server's request, once checked, shows the upload screen; the screen as Android starts it. */
    private fun openUploadScreen(): Uatu2UploadActivity {
        // Captured in a var because waitFor's lambda can only return a Boolean.
        var intent: Intent? = null
        AppWeb.waitFor("upload screen") {
            // nextStartedActivity removes each intent from Robolectric's queue as it is read, so
            // intents for other activities are consumed and skipped.
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == Uatu2UploadActivity::class.java.name }
            intent != null
        }
        // setup takes the activity through create, start and resume with the server's intent, so
        // the upload dialog is showing when it returns.
        return Robolectric.buildActivity(Uatu2UploadActivity::class.java, intent).setup().get()
    }

    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    @Test
    fun pagesAndClicksAreRecordedThenCachedAndUploadedOnThePollingPass() {
        val main = AppWeb.launchMain()
        // This recorded click is what makes the *click* line appear in the assertions below.
        UatuViewTrackingManager.INSTANCE.trackViewOnClick(main.window.decorView)
        // the offline copy goes from memory to the file cache
        pollUntilCached()
        // Waits until the page line has arrived before reading the lines once.
        AppWeb.waitFor("the collector holding the lines") { collectedText().contains("pageShow：：sffood.user.MainActivity") }
        val lines = collectedText()
        assertTrue(lines, lines.contains("*start*new"))
        assertTrue(lines, lines.contains("*click*"))
    }

    @Test
    fun aLogFileThatCannotBeTakenIsSkippedAndTheOthersAreStillUploaded() {
        val dir = Uatu2FileUtil.cacheDirectory(false)
        val now = System.currentTimeMillis()
        // files that can't be marked as uploading (a non-empty directory holds that name)
        (1..5).forEach { n ->
            File(dir, "${now + n}.log").writeText("${now + n}*text*blocked-$n")
            // Five blocked files are made, so the upload pass must get past several failures and
            // not just one.
            File(dir, "${now + n}.uploading").mkdirs()
            File(dir, "${now + n}.uploading/x").writeText("x")
        }
        // A later timestamp than every blocked file, and no directory at its .uploading name.
        File(dir, "${now + 9}.log").writeText("${now + 9}*text*cached-line")
        AppWeb.launchMain()
        poll()
        AppWeb.waitFor("the cached file's line at the collector") { collectedText().contains("*text*cached-line") }
        // Both names must be gone: the log and any uploading copy of it.
        AppWeb.waitFor("the uploaded file removed") { !File(dir, "${now + 9}.log").exists() && !File(dir, "${now + 9}.uploading").exists() }
        // A blocked file is left in place rather than deleted.
        assertTrue(File(dir, "${now + 1}.log").exists())
    }

    @Test
    fun aServerRequestedUploadZipsTheAskedDaysUploadsThemAndReports() {
        AppWeb.launchMain()
        AppWeb.waitFor("the push registration's request recorded") {
            // Waits for the network2 entry, so the upload later holds the devicebind request.
            Uatu2MemCacheManager.offlineMemoryLogs.any { it is Uatu2Network2Log && it.toString().contains("devicebind") }
        }
        // the server's request is checked while the day's logs are still in memory
        val eId = askForLogs("1", today())
        // Called directly rather than through poll().
        Uatu2.offlineLogUploadCheck()
        val screen = openUploadScreen()
        // Result "2" is reported while the upload screen is still waiting for the user's answer.
        AppWeb.waitFor("tip reported") { offlineRequest(eId).optString("result") == "2" }
        dialogView(R.id.libUatu2ConfirmBtn).performClick()
        AppWeb.waitFor("upload recorded") { offlineRequest(eId).getString("status") == "uploaded" }
        AppWeb.waitFor("screen closed") { screen.isFinishing }
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast())
        // The upload flag is cleared once the upload has finished.
        assertFalse(Uatu2OfflineLogManager.isUploading)
        val entries = mutableMapOf<String, String>()
        // Downloads the uploaded zip and keys each file entry's text by its name.
        ZipInputStream(URL(offlineRequest(eId).getString("file_url")).openStream()).use { zip ->
            generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entries[it.name] = zip.readBytes().decodeToString() }
        }
        // For example, a date 2020-01-01 becomes the prefix 2020_01_01.
        val day = today().replace("-", "_")
        // The entry names serve as the failure message.
        assertTrue(entries.keys.toString(), entries.isNotEmpty() && entries.keys.all { it.startsWith(day) })
        assertTrue(entries.values.any { it.contains("pageShow：：sffood.user.MainActivity") })
        // the push registration's network2 request, recorded through the logging interceptor
        assertTrue(entries.values.any { it.contains("*network2*") && it.contains("devicebind") })
        // the uploaded day's files are removed
        assertTrue(Uatu2FileUtil.cacheDirectory(true).listFiles()!!.none { it.name.startsWith(day) && it.extension == "log" })
    }

    @Test
    fun refusingTheRequestReportsRefused() {
        AppWeb.launchMain()
        pollUntilCached()
        val eId = askForLogs("1", today())
        // Here the request is checked on the polling pass instead of by a direct call.
        poll()
        val screen = openUploadScreen()
        dialogView(R.id.libUatu2BtnCancelTv).performClick()
        AppWeb.waitFor("refusal reported") { offlineRequest(eId).optString("result") == "3" }
        AppWeb.waitFor("screen closed") { screen.isFinishing }
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast())
        assertEquals("closed", offlineRequest(eId).getString("status"))
        // A refused request leaves no uploaded file behind.
        assertFalse(offlineRequest(eId).has("file_url"))
        assertFalse(Uatu2OfflineLogManager.isUploading)
    }

    @Test
    fun aRequestForDaysWithoutLogsReportsNoData() {
        AppWeb.launchMain()
        // A day for which this run made no logs.
        val eId = askForLogs("1", "2020-01-01")
        poll()
        AppWeb.waitFor("no data reported") { offlineRequest(eId).optString("result") == "4" }
        assertEquals("closed", offlineRequest(eId).getString("status"))
        // Drains every started intent until none is left; none of them may be the upload screen.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == Uatu2UploadActivity::class.java.name })
        assertFalse(Uatu2OfflineLogManager.isUploading)
    }

    @Test
    fun anUploadBodyWrittenAgainReachesTheNewSink() {
        // Writes the body twice; the second write into a fresh Buffer must still carry the full
        // content.
        val body = ProgressRequestBody(RequestBody.create(MediaType.parse("application/zip"), "zip"), null)
        body.writeTo(Buffer())
        assertEquals("zip", Buffer().also { body.writeTo(it) }.readUtf8())
    }
}
