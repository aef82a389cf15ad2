/*
 * Runs the launcher screen and the main screen against one local server to check consent at
 * program start. The server starts once per class, and its URL goes into the base-URL property
 * before any test runs. Before each test the session and the agreement are reset. Each test
 * launches the splash from the package's launcher intent, lets work settle, then inspects the
 * consent dialog and the next started activity.
 */
package com.evrario.sffood.user

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evrario.sffood.user.launch.StandInServer
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.pass.SFLoginActivity
import com.evrario.sffood.user.splash.CustomerProtocolsDialogFragment
import com.evrario.sffood.user.support.privacy.PrivacyAgreementStore
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {
    companion object {
        /**
         * Shared by all tests. Its URL is the value the application reads from the base-URL
         * property.
         */
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer()
            System.setProperty(SFFoodApplication.BASE_URL_SETTING, server.url)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.close()
            System.clearProperty(SFFoodApplication.BASE_URL_SETTING)
        }
    }

    /** The session and the agreement live in objects that outlast one test. */
    @Before
    fun freshInstall() {
        PassManager.fsUss = ""
        PrivacyAgreementStore.setAgreed(false)
    }

    /**
     * Twenty rounds of idling with 10 ms sleeps, about 200 ms in all, give background replies time
     * to post to the main looper.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /**
     * Returns null when no dialog with that tag is attached; the tag is the dialog class's name.
     */
    private fun consentDialog(activity: androidx.fragment.app.FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag(CustomerProtocolsDialogFragment::class.java.name) as DialogFragment?

    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java,
        RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.evrario.sffood.user")).setup().get()

    @Test
    fun firstStartAsksForConsentAndAgreeLeadsToLogin() {
        val splash = launch()
        settle()
        val dialog = consentDialog(splash)
        assertNotNull(dialog)
        // Agreeing records consent and, because no session is stored, moves on to login.
        dialog!!.requireView().findViewById<TextView>(R.id.agreeTv).performClick()
        settle()
        assertTrue(PrivacyAgreementStore.isAgreed())
        assertEquals(SFLoginActivity::class.java.name, shadowOf(splash.application).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeEndsTheApp() {
        val splash = launch()
        settle()
        // Disagreeing finishes the splash without starting any other activity.
        consentDialog(splash)!!.requireView().findViewById<TextView>(R.id.disagreeTv).performClick()
        settle()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash.application).nextStartedActivity)
    }

    @Test
    fun storedSessionGoesToTheMainScreen() {
        // With consent given and a session stored, no dialog appears and the main screen comes
        // next.
        PrivacyAgreementStore.setAgreed(true)
        PassManager.fsUss = "stored-session"
        val splash = launch()
        settle()
        assertNull(consentDialog(splash))
        assertEquals(MainActivity::class.java.name, shadowOf(splash.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun newerAgreementVersionShowsTheDialogAgainWithTheServersText() {
        PrivacyAgreementStore.setAgreed(true)
        // Consent is dated 25 hours back.
        PrivacyAgreementStore.agreedTime = System.currentTimeMillis() - 25 * 60 * 60 * 1000L
        PassManager.fsUss = "stored-session"
        // This version is unique to the run, so a text published by an earlier run cannot satisfy
        // the assertion.
        val version = "9.${System.nanoTime()}"
        // Publishes this version and its text on the server before the main screen asks for it.
        java.net.URL("${server.url}/__debug/privacy?version=$version&text=" +
            java.net.URLEncoder.encode("新版协议 $version", "UTF-8")).readText()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Settles up to 300 times, about 60 s at most, and stops settling once the dialog is
        // present.
        repeat(300) { if (consentDialog(main) == null) settle() }
        val text = consentDialog(main)!!.requireView().findViewById<TextView>(R.id.tv_protocol).text.toString()
        // The text is passed as the failure message, so a mismatch shows what the dialog held.
        assertTrue(text, text.contains("新版协议 $version"))
    }
}
