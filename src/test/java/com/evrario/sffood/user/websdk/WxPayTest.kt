/*
 * Checks the wxPay bridge call against a WeChat package installed in Robolectric's package
 * manager. Before each test the package is added with the signature string read from the SDK and
 * with build-info meta-data. One test sends an order and reads the intent started in WeChat's
 * package, then builds WXPayEntryActivity from a hand-made WeChat answer and expects its code to
 * reach the page. The other sends an order without sign and expects -1 and no start in WeChat.
 */
package com.evrario.sffood.user.websdk

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.evrario.sffood.user.SFFoodApplication
import com.evrario.sffood.user.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import com.tencent.mm.opensdk.channel.a.a as MMessageChecksum

/** wxPay: the request goes to WeChat; WeChat's answer comes back through WXPayEntryActivity to the page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SFFoodApplication::class)
class WxPayTest : AppWebTestBase() {
    companion object {
        private const val WX = "com.tencent.mm"
        /**
         * The same level goes into the installed package's meta-data and into the answer intent's
         * SDK version extra and checksum.
         */
        private const val WX_SDK = 0x28000000
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** A WeChat with WeChat's signing certificate (the one the SDK checks for) and a payment-capable SDK level. */
    @Before
    fun installWeChat() {
        // The field is private and static, so it is made accessible and read with a null receiver.
        val cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = WX
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(cert))
            applicationInfo = ApplicationInfo().apply {
                packageName = WX
                metaData = Bundle().apply { 
                    putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", WX_SDK)
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI")
                }
            }
        })
    }

    /**
     * Builds a new object on each call, so removing sign in one test leaves every other order
     * whole.
     */
    private fun order() = JSONObject().put("appId", "wx0a1b2c3d4e5f6a7b").put("partnerId", "1900000109")
        .put("prepayId", "wx2017033010242291fcfe0db70013231072").put("packageValue", "Sign=WXPay")
        .put("nonceStr", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS").put("timestamp", "1412000000").put("sign", "C380BEC2BFD727A4B6845133519F3AD6")

    /** The intent WeChat opens <applicationId>.wxapi.WXPayEntryActivity with. */
    private fun weChatAnswer(errCode: Int): Intent {
        val extras = Bundle()
        // toBundle writes the response, with its code and the order's prepayId, into the answer's
        // extras.
        PayResp().apply { this.errCode = errCode; prepayId = order().getString("prepayId") }.toBundle(extras)
        val content = "weixin://sendresp?appid=" + order().getString("appId")
        return Intent(app, WXPayEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", WX_SDK)
            .putExtra("_mmessage_appPackage", WX)
            .putExtra("_mmessage_checksum", MMessageChecksum.a(content, WX_SDK, WX))
    }

    /**
     * generateSequence stops at the first null, so this drains started activities until it finds
     * one in WeChat's package, and returns null if there is none; the drained ones are gone from
     * the queue.
     */
    private fun startedInWeChat(): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.packageName == WX }

    @Test
    fun wxPayIsSentToWeChatAndItsAnswerReachesThePage() {
        val main = AppWeb.launchMain()
        val web = AppWeb.webView(main)
        AppWeb.send(web, "wxPay", order(), "onWxPay")
        val toWeChat = startedInWeChat()
        assertEquals(order().getString("prepayId"), toWeChat!!.getStringExtra("_wxapi_payreq_prepayid"))
        // The callback must not have been answered before WeChat replies.
        assertNull(AppWeb.lastNotify(web)?.takeIf { it.first == "onWxPay" })

        // The user cancels in WeChat (-2).
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswer(-2)).setup().get()
        val answer = AppWeb.answer(web, "onWxPay")
        // status is 0 while resultStatus carries WeChat's code as a string, here "-2".
        assertEquals(0, answer.getInt("status"))
        assertEquals("-2", answer.getJSONObject("result").getString("resultStatus"))
        // The entry activity finishes once it has passed the answer on.
        assertTrue(entry.isFinishing)
    }

    @Test
    fun wxPayWithAMissingParameterAnswersMinusOneAndSendsNothing() {
        val web = AppWeb.webView(AppWeb.launchMain())
        AppWeb.send(web, "wxPay", order().apply { remove("sign") }, "onWxPay")
        assertEquals("-1", AppWeb.answer(web, "onWxPay").getJSONObject("result").getString("resultStatus"))
        assertNull(startedInWeChat())
    }
}
