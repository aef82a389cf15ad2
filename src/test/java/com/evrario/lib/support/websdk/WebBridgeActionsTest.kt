/*
 * Drives WebFragment's JavaScript bridge through the Web test helper. send calls a named action
 * with a JSON object and an optional callback name, and lastNotify returns the last callback name
 * and JSON the fragment sent back. Each test hosts a new TestWebFragment. Dialog buttons are
 * clicked directly, and the main looper is idled afterwards so the answer is posted. Actions that
 * answer later, such as saving an image or reading the location, are awaited with waitFor. Started
 * activities are read from the activity's shadow, or from the application's shadow when the intent
 * goes through the application.
 */
package com.evrario.lib.support.websdk

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.util.Base64
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import com.evrario.lib.nxdesign.dialog.R as DialogR
import com.evrario.lib.support.websdk.changepage.DefaultChangePageSupportActivity
import com.evrario.lib_ui_view_menulayout.MenuLayout
import java.io.ByteArrayOutputStream
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = WebTestApp::class)
class WebBridgeActionsTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The last DialogFragment in the activity's manager is the one opened by the latest send.
     */
    private fun shownDialog(fragment: WebFragment): DialogFragment =
        fragment.requireActivity().supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()

    /**
     * Picks a button by its position in the dialog's MenuLayout; in these tests 0 acts as cancel
     * and 1 as confirm.
     */
    private fun button(dialog: DialogFragment, index: Int) =
        dialog.dialog!!.findViewById<MenuLayout>(DialogR.id.menulayout).getChildAt(index) as TextView

    @Test
    fun toastAndBrowser() {
        val fragment = Web.host(TestWebFragment())
        val web = Web.webView(fragment)
        // The toast text comes back through ShadowToast unchanged.
        Web.send(web, "toast", JSONObject().put("text", "已保存").put("duration", 2))
        assertEquals("已保存", ShadowToast.getTextOfLatestToast())
        Web.send(web, "browser", JSONObject().put("url", "https://www.example.com/"))
        // nextStartedActivity removes the intent it returns, so each started activity is checked
        // once.
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.example.com/", intent.dataString)
    }

    @Test
    fun dialogAnswersTheClickedButton() {
        val fragment = Web.host(TestWebFragment())
        val web = Web.webView(fragment)
        Web.send(web, "dialog", JSONObject().put("title", "提示").put("content", "确认下单？")
            .put("cancelBtnText", "取消").put("confirmBtnText", "确定"), "onDialog")
        button(shownDialog(fragment), 1).performClick()
        Web.idle()
        // The answer goes to the callback name passed with send, with the clicked button under
        // result.clicked.
        val (cb, answer) = Web.lastNotify(web)!!
        assertEquals("onDialog", cb)
        assertEquals("confirm", answer.getJSONObject("result").getString("clicked"))
    }

    @Test
    fun callDialsOnlyAfterConfirm() {
        val fragment = Web.host(TestWebFragment())
        val web = Web.webView(fragment)
        val activity = shadowOf(fragment.requireActivity())
        // The first call is cancelled with button 0, so nothing starts; the second is confirmed
        // with button 1 and starts ACTION_DIAL with a tel: URI.
        Web.send(web, "call", JSONObject().put("phone", "95338"))
        button(shownDialog(fragment), 0).performClick()
        Web.idle()
        assertNull(activity.nextStartedActivity)
        Web.send(web, "call", JSONObject().put("phone", "95338"))
        button(shownDialog(fragment), 1).performClick()
        Web.idle()
        val dial = activity.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:95338", dial.dataString)
    }

    @Test
    fun navBarRoutesAndClose() {
        val fragment = Web.host(TestWebFragment())
        val web = Web.webView(fragment)
        // Setting the routes answers updateDone "1" at once; a later title change answers "2".
        Web.send(web, "updateNavBar", JSONObject().put("hideRoutes", "https://page.example/").put("hideBackRoutes", ""), "onNav")
        val (cb, answer) = Web.lastNotify(web)!!
        assertEquals("onNav", cb)
        assertEquals("1", answer.getJSONObject("result").getString("updateDone"))
        // The page's title arrives: the bar hides on a listed route and JS hears nativeNavBarUpdated.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "订单")
        Web.idle()
        assertEquals(android.view.View.GONE, fragment.requireView().findViewById<android.view.View>(R.id.navBar).visibility)
        assertEquals("2", Web.lastNotify(web)!!.second.getJSONObject("result").getString("updateDone"))

        // close finishes the hosting activity.
        Web.send(web, "close")
        assertTrue(fragment.requireActivity().isFinishing)
    }

    @Test
    fun backKeyGoesBackInPageHistory() {
        val fragment = Web.host(TestWebFragment())
        val web = Web.webView(fragment)
        // With two history entries the page can go back, so the back press calls goBack once and
        // the activity keeps running.
        shadowOf(web).pushEntryToHistory("https://page.example/index.html")
        shadowOf(web).pushEntryToHistory("https://page.example/detail.html")
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(!fragment.requireActivity().isFinishing)
    }

    @Test
    fun settingsNotificationsAndBusinessActions() {
        val fragment = Web.host(TestWebFragment())
        val web = Web.webView(fragment)
        Web.send(web, "checkNotificationSetting", callback = "onNotify")
        assertEquals("1", Web.lastNotify(web)!!.second.getJSONObject("result").getString("result"))
        Web.send(web, "openSettings")
        // openSettings starts its intent through the application, so the intent is read from the
        // application's shadow.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // blockLoad answers with this flag, so setting it to true makes result.block true.
        fragment.block = true
        Web.send(web, "blockLoad", callback = "onBlock")
        assertEquals(true, Web.lastNotify(web)!!.second.getJSONObject("result").getBoolean("block"))
        Web.send(web, "revokePolicy")
        Web.send(web, "logout")
        Web.send(web, "backHome")
        // TestWebFragment records each business action by name, in the order received.
        assertEquals(listOf("revokePolicy", "logout", "backHome"), fragment.business)
    }

    @Test
    fun webCacheSizeAndClear() {
        val fragment = Web.host(TestWebFragment())
        val web = Web.webView(fragment)
        // Writes 2 * 1024 * 1024 = 2097152 bytes into the WebView cache folder, which is reported
        // as "2.00 MB"; after clearing, the size is "0 B" and the WebView's clearCache has been
        // called.
        val dir = java.io.File(app.cacheDir, "WebView")
        dir.mkdirs()
        java.io.File(dir, "blob").writeBytes(ByteArray(2 * 1024 * 1024))
        Web.send(web, "getWebCacheSize", callback = "onSize")
        assertEquals("2.00 MB", Web.lastNotify(web)!!.second.getJSONObject("result").getString("size"))
        Web.send(web, "clearWebCache")
        Web.send(web, "getWebCacheSize", callback = "onSize")
        assertEquals("0 B", Web.lastNotify(web)!!.second.getJSONObject("result").getString("size"))
        assertTrue(shadowOf(web).wasClearCacheCalled())
    }

    @Test
    fun changePluginPageOpensANewContainer() {
        val fragment = Web.host(TestWebFragment())
        Web.send(Web.webView(fragment), "changePluginPage", JSONObject().put("url", "https://page.example/next.html"))
        val intent = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(DefaultChangePageSupportActivity::class.java.name, intent.component!!.className)
        // The new container gets the fragment class in ARG_FRAGMENT_CLASS, so it hosts the same
        // fragment type.
        assertEquals(TestWebFragment::class.java, intent.getSerializableExtra("ARG_FRAGMENT_CLASS"))
    }

    @Test
    fun saveImageStoresTheBase64Picture() {
        // Grants both the storage permissions and the media permissions before hosting, so
        // saveImage does not wait on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        val fragment = Web.host(TestWebFragment())
        val web = Web.webView(fragment)
        // A 4x4 PNG is Base64-encoded with NO_WRAP and sent as a data URI under "image".
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
        Web.send(web, "saveImage", JSONObject().put("image", data).put("name", "qr.png"), "onSaved")
        // The save answers later, so the test waits until a reply to onSaved arrives and then
        // expects status 0.
        Web.waitFor("saveImage answer") { Web.lastNotify(web)?.first == "onSaved" }
        assertEquals(0, Web.lastNotify(web)!!.second.getInt("status"))
    }

    @Test
    fun requestLocationAnswersTheFix() {
        // Enables the GPS provider and sets its last known location with a current timestamp
        // before the request is sent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.54; longitude = 114.05; time = System.currentTimeMillis()
        })
        val web = Web.webView(Web.host(TestWebFragment()))
        Web.send(web, "requestLocation", JSONObject().put("reason", "展示附近门店"), "onLocation")
        Web.waitFor("location answer") { Web.lastNotify(web)?.first == "onLocation" }
        val answer = Web.lastNotify(web)!!.second
        assertEquals(0, answer.getInt("status"))
        // Coordinates are compared within 1e-6.
        assertEquals(22.54, answer.getJSONObject("result").getDouble("latitude"), 1e-6)
        assertEquals(114.05, answer.getJSONObject("result").getDouble("longitude"), 1e-6)
    }
}
