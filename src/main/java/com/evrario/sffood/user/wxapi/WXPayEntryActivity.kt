/*
 * Receives WeChat's callback intent and lets the WeChat API parse it into onReq or onResp. The
 * screen closes on every path: when the intent is not handled, after a request, or after a
 * response.
 */
package com.evrario.sffood.user.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat opens <applicationId>.wxapi.WXPayEntryActivity with the payment's answer; the answer's
 * errCode (0 paid, -1 error, -2 cancelled) goes to WxResultNotifier's listeners, then the screen
 * closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the latest callback when WeChat reopens this
        // running activity.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The error code goes out as text, so a cancelled payment's -2 becomes "-2". Responses
            // of other types are not dispatched.
            WxResultNotifier.dispatchErrCode(resp.errCode.toString())
        }
        finish()
    }
}
