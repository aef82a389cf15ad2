/*
 * Drives the registration and audit screens of the login flow against the inherited server, using
 * the base class's launch, type, click and wait helpers. Each test reaches its screen through real
 * input: either an SMS request for an unknown phone or a password login with a captcha read back
 * from the server. It then waits for the navigation destination before checking texts. The
 * company, job number and password of each login decide which server-side state the test meets.
 */
package com.evrario.sffood.user.lib.pass

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.evrario.sffood.user.lib.pass.login.LoginPasswordFragment
import com.evrario.sffood.user.lib.pass.login.LoginSmsFragment
import com.evrario.sffood.user.lib.pass.view.CaptchaImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Self-registration, audit info, the audit result and the forced password change, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginTestApp::class)
class AuditFlowsTest : LoginTestBase() {

    /**
     * Waits until the captcha view model holds a token in errorText, then asks the server for that
     * captcha's text so the login can pass.
     */
    private fun passwordLogin(company: String, jobNumber: String, password: String) {
        launch()
        loginPage.click(R.id.passwordLoginLayout)
        val page = loginPage as LoginPasswordFragment
        val captcha = ViewModelProvider(page).get(CaptchaImageView.CaptchaViewModel::class.java)
        waitUntil("captcha") { !captcha.errorText.value.isNullOrEmpty() }
        page.type(R.id.inputCompanyEt, company)
        page.type(R.id.inputAccountEt, jobNumber)
        page.type(R.id.passwordInput, password)
        page.type(R.id.captchaEt, server.captchaText(captcha.errorText.value!!))
        page.click(R.id.pwdToggleIv)
        page.click(R.id.loginTv)
    }

    /**
     * Reads a text view from the current screen fragment.
     */
    private fun text(id: Int) = screen.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun enterpriseSelfRegistration() {
        launch()
        val page = loginPage as LoginSmsFragment
        // The server holds no certification for this number, so sending the SMS leads to the
        // enterprise authentication page.
        page.type(R.id.inputPhoneEt, "13900000009")
        page.click(R.id.protocolCheckIv)
        page.click(R.id.sendSmsBtn)
        waitForDestination(R.id.enterpriseAuthFragment)
        assertEquals("未查到该手机号认证信息，请输入企业简称", text(R.id.tipTv))
        // The company entered here decides which fields the info page asks for.
        screen.type(R.id.enterpriseNameEt, "yuanhang")
        screen.click(R.id.commitTv)
        // yuanhang asks for the name only.
        waitForDestination(R.id.commitInfoFragment)
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.inputJobNumEt).visibility)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.inputNameEt).visibility)
    }

    @Test
    fun submittingAuditInfo() {
        // This account lands on the info form, and submitting it gives a pending audit.
        passwordLogin("yuanhang", "Y3004", "Passw0rd4")
        waitForDestination(R.id.commitInfoFragment)
        screen.type(R.id.inputNameEt, "赵六")
        screen.click(R.id.commitTv)
        waitForDestination(R.id.auditResultFragment)
        waitUntil("audit shown") { screen.requireView().findViewById<View>(R.id.auditArea).visibility == View.VISIBLE }
        // The pending status shows the submitted name together with the job number used to log in.
        assertEquals("已提交，待审核", text(R.id.auditStatusTv))
        assertEquals("赵六", text(R.id.nameTv))
        assertEquals("Y3004", text(R.id.jobNumTv))
    }

    @Test
    fun auditResultAndChangingTheInfo() {
        // This account's record is already rejected and carries a reason.
        passwordLogin("yuanhang", "Y3005", "Passw0rd5")
        waitForDestination(R.id.auditResultFragment)
        waitUntil("audit shown") { screen.requireView().findViewById<View>(R.id.auditArea).visibility == View.VISIBLE }
        assertEquals("抱歉，审核不通过", text(R.id.auditStatusTv))
        assertEquals("不通过原因：员工编号与姓名不一致", text(R.id.auditDescTv))
        screen.click(R.id.changeInfoTv)
        waitForDestination(R.id.changeInfoFragment)
        screen.type(R.id.inputNameEt, "孙七")
        screen.click(R.id.commitTv)
        // Saved, back on the result page, which fetches the record again: pending now.
        waitForDestination(R.id.auditResultFragment)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        waitUntil("refetched") { text(R.id.auditStatusTv) == "已提交，待审核" }
        assertEquals("孙七", text(R.id.nameTv))
        // The server record confirms the change: authStatus is 0, the state the page shows as
        // pending, and the name is the new one.
        val record = server.get("/__debug/audit?authId=A0001").getJSONObject("data")
        assertEquals("0", record.getString("authStatus"))
        assertEquals("孙七", record.getString("employeeName"))
    }

    @Test
    fun forcedPasswordChange() {
        // This account's initial password must be changed before going on.
        passwordLogin("qinghe", "Q2003", "Init1234")
        waitForDestination(R.id.modifyPwdFragment)
        val save = screen.requireView().findViewById<View>(R.id.saveTv)
        // Each editor is a container with its own passwordInput, so the field is looked up inside
        // each one.
        fun enter(first: String, second: String) {
            val editors = listOf(R.id.newPwdEditor, R.id.doubleCheckEditor)
                .map { screen.requireView().findViewById<View>(it).findViewById<TextView>(R.id.passwordInput) }
            editors[0].text = first
            editors[1].text = second
            idle()
        }
        // Five characters enable the save button, but the length check rejects them.
        enter("abc12", "abc12")
        waitUntil("save enabled") { save.isEnabled }
        save.performClick(); idle()
        assertEquals("密码长度至少为6位", ShadowToast.getTextOfLatestToast())
        // Waits out the click throttle so the next click counts.
        pauseForThrottle()
        // These are long enough but differ, so the match check rejects them.
        enter("abcdef1", "abcdef2")
        save.performClick(); idle()
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        pauseForThrottle()
        enter("Newpass123", "Newpass123")
        // A valid password: saving returns to a login page with nothing behind it on the back
        // stack.
        save.performClick()
        // Saved: back to a fresh login page.
        waitUntil("back on login") { nav.currentDestination?.id == R.id.loginFragment && nav.previousBackStackEntry == null }
    }
}
