package com.evrario.sffood.user.websdk

import com.alipay.sdk.app.PayTask
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.lib.pass.PassManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's own bridge actions that answer at once or from a payment SDK. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class)
class AppActionsTest : AppWebTestBase() {
    @Test
    fun requestVersionAnswersTheVersion() {
        val web = AppWeb.webView(AppWeb.launchMain())
        // The answer is waited for by callback name, because lastNotify sees only the latest
        // notify call.
        AppWeb.send(web, "requestVersion", callback = "onVersion")
        val answer = AppWeb.answer(web, "onVersion")
        assertEquals(0, answer.getInt("status"))
        assertEquals("2.3.7", answer.getJSONObject("result").getString("version"))
    }

    @Test
    fun cookieAnswersTheSessionTokens() {
        // The session is set before launch, and the cookie action reports these two values under
        // result.cookie.
        PassManager.fsUss = "fs-abc"
        PassManager.ussExtend = "ext-xyz"
        val web = AppWeb.webView(AppWeb.launchMain())
        AppWeb.send(web, "cookie", callback = "onCookie")
        val cookie = AppWeb.answer(web, "onCookie").getJSONObject("result").getJSONObject("cookie")
        assertEquals("fs-abc", cookie.getString("fsUss"))
        assertEquals("ext-xyz", cookie.getString("ussExtend"))
    }

    @Test
    fun aliPayAnswersUnpaid() {
        val web = AppWeb.webView(AppWeb.launchMain())
        // orderInfo is an already signed query string; when no answer has been queued for PayTask,
        // the action reports resultStatus 6001 with status 0.
        AppWeb.send(web, "aliPay", JSONObject().put("orderInfo", "app_id=2021&biz_content=%7B%7D&sign=x"), "onAliPay")
        val answer = AppWeb.answer(web, "onAliPay")
        assertEquals(0, answer.getInt("status"))
        assertEquals("6001", answer.getJSONObject("result").getString("resultStatus"))
    }

    @Test
    fun aliPayAnswersWhatAlipaySays() {
        // The queued map becomes PayTask's answer, and the action passes its resultStatus on to
        // the page unchanged.
        PayTask.setNextAnswer(mapOf("resultStatus" to "9000", "result" to "{}", "memo" to ""))
        val web = AppWeb.webView(AppWeb.launchMain())
        AppWeb.send(web, "aliPay", JSONObject().put("orderInfo", "app_id=2021"), "onAliPay")
        assertEquals("9000", AppWeb.answer(web, "onAliPay").getJSONObject("result").getString("resultStatus"))
    }

    @Test
    fun actionsWithoutTheirParameterAreIgnored() {
        val activity = AppWeb.launchMain()
        val web = AppWeb.webView(activity)
        // Both actions get an empty params object, so they lack the parameter they need; a null
        // lastNotify means the WebView ran no script at all.
        AppWeb.send(web, "readCache", JSONObject(), "onRead")
        AppWeb.send(web, "aliPay", JSONObject(), "onAliPay")
        AppWeb.idle()
        assertEquals(null, AppWeb.lastNotify(web))
        assertEquals(false, activity.isFinishing)
    }
}
