/*
 * Runs each sign-in route through SFLoginActivity against a local server, using the launch,
 * page-driving and waiting helpers and the server client from LoginTestBase. Each test launches
 * the activity and fills the current page's views by resource id. It takes SMS codes and captcha
 * answers from the server's helpers and ends in assertLoggedIn, which checks both the app's state
 * and the server's view of the session. The password routes first fail once with a wrong password,
 * to show that the captcha is renewed. The other tests cover choosing a company, the protocol
 * link, logout and two refusals made before any request.
 */
package com.evrario.sffood.user.lib.pass

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.pass.core.PassSession
import com.evrario.sffood.user.lib.pass.choosecompany.ChooseCompanyFragment
import com.evrario.sffood.user.lib.pass.choosecompany.CompanyItemView
import com.evrario.sffood.user.lib.pass.login.LoginEmailFragment
import com.evrario.sffood.user.lib.pass.login.LoginEmailPwdFragment
import com.evrario.sffood.user.lib.pass.login.LoginEmailSmsFragment
import com.evrario.sffood.user.lib.pass.login.LoginPasswordFragment
import com.evrario.sffood.user.lib.pass.login.LoginSmsFragment
import com.evrario.sffood.user.lib.pass.view.CaptchaImageView
import com.evrario.sffood.user.pass.SFLoginActivity
import com.evrario.sffood.user.pass.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Each sign-in job from SFLoginActivity through the real pages and tasks against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginTestApp::class)
class LoginFlowsTest : LoginTestBase() {

    /** A finished login opens MainActivity with the session stored and the uid fetched. */
    private fun assertLoggedIn(uid: String) {
        // The uid is set only after the login and uid requests finish off the main thread, so the
        // test waits for it before reading the started activity.
        waitUntil("uid") { PassManager.getUid() == uid }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.evrario.sffood.user.MainActivity", next.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(PassManager.hasFsUss())
        // Asks the server directly with the stored fsUss. The session must be live and must belong
        // to the same uid.
        assertEquals(uid, server.get("/api/mall/user/getUser", PassManager.fsUss).getJSONObject("data").getString("uid"))
    }

    /**
     * The current captcha token is read from the CaptchaViewModel's errorText. An empty string
     * means no captcha has loaded yet.
     */
    private fun captchaToken(page: Fragment): String =
        ViewModelProvider(page).get(CaptchaImageView.CaptchaViewModel::class.java).errorText.value ?: ""

    /** A wrong password is refused, and the spent captcha is replaced for the next try. */
    private fun refuseWrongPassword(page: Fragment) {
        val spent = captchaToken(page)
        page.type(R.id.passwordInput, "wrong")
        // server.captchaText gives the answer for that token, so the captcha is correct and only
        // the password is wrong.
        page.type(R.id.captchaEt, server.captchaText(spent))
        page.click(R.id.loginTv)
        // A new token that differs from the spent one shows that the refused attempt consumed the
        // old captcha.
        waitUntil("new captcha") { captchaToken(page).let { it.isNotEmpty() && it != spent } }
        pauseForThrottle()
    }

    @Test
    fun smsLogin() {
        launch()
        val page = loginPage as LoginSmsFragment
        page.requestSmsCode("13800000001")
        page.type(R.id.smsCodeEt, server.codeFor("13800000001"))
        // The login button must already be enabled once the code has been typed.
        assertTrue(page.requireView().findViewById<View>(R.id.loginTv).isEnabled)
        page.click(R.id.loginTv)
        assertLoggedIn("100001")
        assertEquals("13800000001", PassManager.loginUserPhone)
    }

    @Test
    fun companyJobNumberPasswordCaptchaLogin() {
        launch()
        loginPage.click(R.id.passwordLoginLayout)
        val page = loginPage as LoginPasswordFragment
        waitUntil("captcha") { captchaToken(page).isNotEmpty() }
        page.type(R.id.inputCompanyEt, "xinghe")
        page.type(R.id.inputAccountEt, "E1001")
        page.click(R.id.pwdToggleIv)
        refuseWrongPassword(page)
        page.type(R.id.passwordInput, "Passw0rd1")
        page.type(R.id.captchaEt, server.captchaText(captchaToken(page)))
        page.click(R.id.loginTv)
        assertLoggedIn("100001")
    }

    /**
     * Opens the email page and returns its child for index 0, the code page, or index 1, the
     * password page. The password page is reached through the code page's switch link. The helper
     * then waits until the ViewPager reports that index and picks the child fragment by type.
     */
    private fun emailPage(index: Int): Fragment {
        loginPage.click(R.id.emailLoginLayout)
        val email = loginPage as LoginEmailFragment
        if (index == 1) {
            val smsPage = email.childFragmentManager.fragments.first { it is LoginEmailSmsFragment }
            smsPage.click(R.id.switch_password_tv)
        }
        val pager = email.requireView().findViewById<ViewPager>(R.id.emailPager)
        waitUntil("email page $index") { pager.currentItem == index }
        return email.childFragmentManager.fragments.first {
            if (index == 0) it is LoginEmailSmsFragment else it is LoginEmailPwdFragment
        }
    }

    @Test
    fun emailCodeLogin() {
        launch()
        val page = emailPage(0)
        page.type(R.id.inputEmailEt, "zhangsan@xinghe.example")
        // The agreement is ticked before sending, because the send handler refuses without it, as
        // agreementNotTickedIsRefused shows on the phone page.
        page.click(R.id.agreement_cb)
        page.click(R.id.sendSmsBtn)
        // The send button turning disabled marks the code as sent, so the server now has a code
        // for this address.
        waitUntil("code sent") { !page.requireView().findViewById<View>(R.id.sendSmsBtn).isEnabled }
        page.type(R.id.smsCodeEt, server.codeFor("zhangsan@xinghe.example"))
        page.click(R.id.loginTv)
        assertLoggedIn("100001")
        assertEquals("zhangsan@xinghe.example", PassManager.loginUserEmail)
    }

    @Test
    fun emailPasswordLogin() {
        launch()
        val page = emailPage(1)
        waitUntil("captcha") { captchaToken(page).isNotEmpty() }
        page.type(R.id.inputEmailEt, "zhangsan@xinghe.example")
        page.click(R.id.loginIcon)
        refuseWrongPassword(page)
        page.type(R.id.passwordInput, "Passw0rd1")
        page.type(R.id.captchaEt, server.captchaText(captchaToken(page)))
        page.click(R.id.loginTv)
        assertLoggedIn("100001")
    }

    @Test
    fun multiCompanyLoginChoosesCompany() {
        launch()
        val page = loginPage as LoginSmsFragment
        page.requestSmsCode("13800000002")
        page.type(R.id.smsCodeEt, server.codeFor("13800000002"))
        page.click(R.id.loginTv)
        // A phone linked to several companies leads to the company chooser instead of
        // MainActivity.
        waitForDestination(R.id.chooseCompanyFragment)
        val list = screen.requireView().findViewById<NXRecyclerView>(R.id.recyclerView).pullableView as RecyclerView
        // Rows appear only after the company list has loaded, so the test waits for all three
        // children.
        waitUntil("rows") { list.childCount == 3 }
        val rows = (0 until 3).map { list.getChildAt(it) as CompanyItemView }
        // The rows keep the order of the server's list.
        assertEquals(listOf("星河科技有限公司", "青禾餐饮管理有限公司", "远航物流有限公司"), rows.map { it.name })
        // Done in the search box only puts the keyboard away; the page stays.
        screen.requireView().findViewById<TextView>(R.id.searchEt).onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertTrue(screen is ChooseCompanyFragment)
        pauseForThrottle()
        rows[1].performClick()
        // The second company's account signs in under its own uid.
        assertLoggedIn("100002")
    }

    @Test
    fun protocolPage() {
        launch()
        val text = loginPage.requireView().findViewById<TextView>(R.id.protocolTv).text as Spanned
        // Characters 7 to 13 of the protocol text must carry exactly one clickable span. Clicking
        // it navigates to the web page.
        text.getSpans(7, 13, ClickableSpan::class.java).single().onClick(loginPage.requireView())
        waitForDestination(R.id.webFragment)
        val web = screen.requireView().findViewById<WebView>(R.id.webView)
        assertEquals("https://static.example/localservice/protocols/user.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
    }

    @Test
    fun logout() {
        launch()
        val page = loginPage as LoginSmsFragment
        page.requestSmsCode("13800000001")
        page.type(R.id.smsCodeEt, server.codeFor("13800000001"))
        page.click(R.id.loginTv)
        assertLoggedIn("100001")
        val fsUss = PassManager.fsUss

        // logout clears the local session and the cookies at once, then starts SFLoginActivity
        // through the application. That is why nextStartedActivity is read from the application's
        // shadow.
        UserSession.logout()
        assertFalse(UserSession.isLoggedIn())
        assertEquals("", PassSession.uidValue)
        assertTrue(com.solrodor.cookie.loadCookies(null).isEmpty())
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SFLoginActivity::class.java.name, next.component!!.className)
        // The server ended the session.
        waitUntil("session ended") { server.get("/api/mall/user/getUser", fsUss).getInt("errno") == 401 }
    }

    @Test
    fun emptyPhoneIsRefused() {
        launch()
        val page = loginPage as LoginSmsFragment
        page.click(R.id.protocolCheckIv)
        assertFalse(page.requireView().findViewById<View>(R.id.sendSmsBtn).isEnabled)
        // performClick runs the click listener even on a disabled view, so the toast comes from
        // the handler's own empty-phone check.
        page.click(R.id.sendSmsBtn)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun agreementNotTickedIsRefused() {
        launch()
        val page = loginPage as LoginSmsFragment
        // With a phone entered but the agreement unticked, the button stays enabled, and the
        // handler refuses with a toast.
        page.type(R.id.inputPhoneEt, "13800000001")
        page.click(R.id.sendSmsBtn)
        assertEquals("请先阅读并同意以下条款", ShadowToast.getTextOfLatestToast())
        assertTrue(page.requireView().findViewById<View>(R.id.sendSmsBtn).isEnabled)
        // No request went out: the server sent no code.
        assertTrue(server.get("/__debug/codes?to=13800000001").getInt("errno") != 0)
    }
}
