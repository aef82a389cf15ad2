package com.evrario.sffood.user.lib.pass

import com.evrario.sffood.user.launch.StandInServer
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.evrario.lib.base.ui.BaseUIApplication
import com.evrario.pass.core.PassSession
import com.evrario.sffood.user.lib.network.HostConfig
import com.evrario.sffood.user.lib.pass.login.LoginFragment
import com.evrario.sffood.user.lib.pass.login.LoginSmsFragment
import com.evrario.sffood.user.pass.SFLoginActivity
import com.evrario.sfmixpush.PushCallback
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.CommonConfig
import com.evrario.sfmixpush.modle.Message
import com.evrario.sfmixpush.modle.PushPlatformConfig
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The tests' application: the app's base setup (dialogs, navigation bar); each test points it at its server. */
class LoginTestApp : BaseUIApplication()

/**
 * Starts a server per test, points HostConfig, the pass core and push at it, clears what earlier
 * tests left in the singletons, and drives SFLoginActivity.
 */
abstract class LoginTestBase {
    lateinit var server: StandInServer
    lateinit var controller: ActivityController<SFLoginActivity>
    val activity: SFLoginActivity get() = controller.get()

    @Before
    fun startServerAndPointAppAtIt() {
        // One server per test; stopServer closes it after the test.
        server = StandInServer()
        val app = RuntimeEnvironment.getApplication()
        HostConfig.setBaseUrl(server.url)
        PassManager.init(SFPassInitConfig(passUrl = server.url, platform = "android", cuid = "test-cuid",
            passUIConfigBuilder = PassUIConfigBuilder(app)))
        // PassManager, PassSession and the cookie store live for the whole process, so they are
        // cleared here and each test starts signed out.
        PassManager.fsUss = ""
        PassManager.ussExtend = ""
        PassSession.clearCache()
        com.solrodor.cookie.clearCookies()
        // Push binds the fetched uid; its app key comes from the manifest meta-data.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("JPUSH_APPKEY", "test-jpush") }
        // Push is set up only after the meta-data is written, because its app key is read from
        // there.
        SFMixPushManager.init(CommonConfig("sffood-user", "7c1e2a9b5d3f4e60", server.url, "test-cuid"),
            PushPlatformConfig.JPush, object : PushCallback {
                override fun onTextMessage(message: Message) {}
                override fun onNotificationClick(message: Message) {}
            })
    }

    @After
    fun stopServer() {
        server.close()
    }

    fun launch(): SFLoginActivity {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // posted to the main looper, so the first screen is in place.
        controller = Robolectric.buildActivity(SFLoginActivity::class.java).setup()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until cond holds (requests answer on other threads). */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, cond: () -> Boolean) {
        // The deadline is on the wall clock because answers come from other threads. Each round
        // runs the main looper, checks cond, then sleeps 20 ms, and after timeoutMs (10 s by
        // default) it fails naming what.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    val navHost: NavHostFragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.loginNavHost) as NavHostFragment
    val nav: NavController get() = navHost.navController

    /** The fragment the login graph shows now. */
    val screen: Fragment get() = navHost.childFragmentManager.primaryNavigationFragment!!

    /** The login-mode page LoginFragment shows now. */
    val loginPage: Fragment
        get() = (screen as LoginFragment).childFragmentManager.findFragmentById(R.id.loginContainer)!!

    fun waitForDestination(id: Int) = waitUntil("destination ${activity.resources.getResourceEntryName(id)}") {
        // This also waits for the view, since the destination can change before the fragment has
        // created it.
        nav.currentDestination?.id == id && screen.view != null
    }

    fun Fragment.type(id: Int, text: String) {
        requireView().findViewById<EditText>(id).setText(text)
        idle()
    }

    fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** Types the phone, ticks the agreement and asks for a code; waits until it is sent. */
    fun LoginSmsFragment.requestSmsCode(phone: String) {
        type(R.id.inputPhoneEt, phone)
        click(R.id.protocolCheckIv)
        click(R.id.sendSmsBtn)
        // The send button turning disabled is taken as the sign that the code went out.
        waitUntil("code sent") { !requireView().findViewById<View>(R.id.sendSmsBtn).isEnabled }
    }

    /** The throttled buttons take one click a second. */
    fun pauseForThrottle() = Thread.sleep(1100)
}
