/*
 * Hosts a web page inside a parent SFFoodWebFragment and answers the page's custom web SDK actions
 * with native features: Alipay and WeChat payment, company switching, session cookies, an app
 * version and a permission screen. handleCustomWebSDKAction dispatches on the action name.
 * Asynchronous actions first store their WebTaskModel in a field, so the later result from the
 * Alipay handler, the WeChat notifier or the company-switch notifier reaches that task's callback
 * through webView.invokeCallback. SplashActivity.pendingUrl is shared state: a non-empty value is
 * loaded into the web view and then cleared.
 */
package com.evrario.sffood.user.websdk

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alipay.sdk.app.PayTask
import com.google.gson.annotations.SerializedName
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.NavResultListener
import com.evrario.lib.navigation.onDestroySupport
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.support.websdk.IBusinessActionSupport
import com.evrario.lib.support.websdk.ImageUploadUIConfigModel
import com.evrario.lib.support.websdk.UIConfigModel
import com.evrario.lib.support.websdk.WebFragment
import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.sffood.user.R
import com.evrario.sffood.user.SplashActivity
import com.evrario.sffood.user.lib.network.HostConfig
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.pass.UserSession
import com.evrario.sffood.user.splash.CustomerProtocolsDialogFragment
import com.evrario.sffood.user.websdk.pay.PayResult
import com.evrario.sffood.user.websdk.switchcompany.SwitchCompanyDialogFragmentArgs
import com.evrario.sffood.user.websdk.switchcompany.callback.SwitchCompanyListener
import com.evrario.sffood.user.websdk.switchcompany.callback.SwitchCompanyNotifier
import com.evrario.sffood.user.websdk.switchcompany.task.SwitchCompanyResult
import com.evrario.sffood.user.websdk.switchcompany.task.fetchCompanyList
import com.evrario.sffood.user.wxapi.WxResultListener
import com.evrario.sffood.user.wxapi.WxResultNotifier
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.upgrade.Upgrader
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Receives WeChat results through WxResultListener and company-switch outcomes through
 * SwitchCompanyListener; both listeners are registered in onCreateView and removed in onDestroy.
 */
class SFFoodInnerWebFragment : WebFragment(), NavResultListener, SwitchCompanyListener,
    WxResultListener {

    /**
     * Cached so that repeated onCreateView calls return the same view instead of inflating a new
     * one.
     */
    private var rootView: View? = null
    /**
     * Each task field holds only the latest request of its kind, so a newer request overwrites it
     * and only that request's callback receives the result.
     */
    private var payTask: WebTaskModel? = null
    private var wxPayTask: WebTaskModel? = null
    private var switchCompanyTask: WebTaskModel? = null
    /**
     * Handler() with no Looper binds to the thread that constructs the fragment, so the Alipay
     * result from the worker thread reaches the web view on that thread.
     */
    private val payHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 19 marks the Alipay result posted from the payment thread
            if (msg.what == 19) {
                // msg.obj is the map returned by payV2; only its resultStatus is sent to the page,
                // with an empty callback name if no pay task is stored.
                val resultStatus = PayResult(msg.obj as MutableMap<String, String>).resultStatus
                webView.invokeCallback(payTask?.callBack ?: "", 0, PayResultModel(resultStatus))
            }
        }
    }
    /**
     * The first resume is skipped because blockLoad already schedules a pending URL during the
     * initial load.
     */
    private var firstResume = true

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle) {
        super<NavResultListener>.onFragmentResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // super.onCreateView runs only once, so the same web view and its page survive view
        // recreation.
        if (rootView == null) { rootView = super.onCreateView(inflater, container, savedInstanceState) }
        // Registered again on every onCreateView; removal happens only in onDestroy.
        WxResultNotifier.addListener(this)
        SwitchCompanyNotifier.addListener(this)
        return rootView!!
    }

    override fun onResume() {
        super.onResume()
        // On each later resume, for example when returning to the fragment, any URL set in
        // SplashActivity.pendingUrl is loaded.
        if (!firstResume) { loadPendingUrl() } else { firstResume = false }
    }

    override fun getBusinessActionSupport(): IBusinessActionSupport {
        return object : IBusinessActionSupport {
            override fun backHome() {}

            override fun blockLoad(): Boolean {
                // Returns true while a pending URL exists, after scheduling that URL to load 500
                // ms later; otherwise returns false.
                return if (SplashActivity.pendingUrl.isNotEmpty()) {
                    webView.postDelayed({ loadPendingUrl() }, 500)
                    true
                } else {
                    false
                }
            }

            override fun checkUpdate(webTaskModel: WebTaskModel) {
                Upgrader.checkUpdate()
            }

            override fun loading(isLoading: Boolean) {}

            override fun logout() {
                UserSession.logout()
            }

            override fun nav2ChangePassword() {}

            override fun revokePolicy() {
                activity?.supportFragmentManager?.let {
                    CustomerProtocolsDialogFragment.show(it, true)
                }
            }

            override fun updateTitleBar(visible: Boolean, title: String) {}
        }
    }

    override fun getUiConfigModel(): UIConfigModel {
        return UIConfigModel(ImageUploadUIConfigModel(R.drawable.selector_image_upload_progress_btn))
    }

    override fun handleCustomWebSDKAction(webTaskModel: WebTaskModel) {
        // Action names not listed here are ignored and get no callback.
        when (webTaskModel.action) {
            "switchCompany" -> switchCompany(webTaskModel)
            "requestVersion" -> requestVersion(webTaskModel)
            "aliPay" -> startAliPay(webTaskModel)
            "cookie" -> sendCookie(webTaskModel)
            "wxPay" -> startWeChatPay(webTaskModel)
            "openPermManage" -> openPermManage()
        }
    }

    override val imageUploadHost: String
        get() = HostConfig.baseUrl

    private fun startAliPay(webTaskModel: WebTaskModel) {
        payTask = webTaskModel
        // If params or orderInfo is missing, no payment starts and no callback is sent, although
        // payTask has already been replaced.
        webTaskModel.params?.optString("orderInfo", null)?.let { orderInfo ->
            Thread {
                // payV2 blocks until the payment flow finishes, so it runs on a separate thread;
                // the true argument asks the SDK to show its loading UI.
                val result = PayTask(requireActivity()).payV2(orderInfo, true)
                Message().apply {
                    what = 19
                    obj = result
                }.let {
                    payHandler.sendMessage(it)
                }
            }.start()
        }
    }

    private fun startWeChatPay(webTaskModel: WebTaskModel) {
        wxPayTask = webTaskModel
        val req = PayReq()
        val wxApi = WXAPIFactory.createWXAPI(requireContext(), null)
        // appId is read once with optString to register the app; a missing appId returns silently
        // without a callback.
        val appId = webTaskModel.params?.optString("appId", null) ?: return
        wxApi.registerApp(appId)
        if (!wxApi.isWXAppInstalled) {
            NXToast.showNormal("请安装微信后再使用")
            return
        } else if (wxApi.wxAppSupportAPI < 0x22000001) {
            // installed WeChat is too old for payment
            NXToast.showNormal("微信版本过低，请升级微信后使用")
            return
        }
        try {
            // getString throws when a key is absent, so any missing field falls into the catch and
            // returns "-1". The page's "timestamp" key maps to timeStamp.
            req.appId = webTaskModel.params?.getString("appId") ?: return
            req.partnerId = webTaskModel.params?.getString("partnerId") ?: return
            req.prepayId = webTaskModel.params?.getString("prepayId") ?: return
            req.packageValue = webTaskModel.params?.getString("packageValue") ?: return
            req.nonceStr = webTaskModel.params?.getString("nonceStr") ?: return
            req.timeStamp = webTaskModel.params?.getString("timestamp") ?: return
            req.sign = webTaskModel.params?.getString("sign") ?: return
        } catch (e: Exception) {
            webView.invokeCallback(wxPayTask?.callBack ?: "", 0, PayResultModel("-1"))
            return
        }
        // The payment outcome comes back later through onWxResult, not from this call.
        wxApi.sendReq(req)
    }

    private fun requestVersion(model: WebTaskModel) {
        // The version is a fixed string, not read from the package.
        webView.invokeCallback(model.callBack ?: "", 0, VersionResultModel("2.3.7"))
    }

    private fun openPermManage() {
        (parentFragment as? SFFoodWebFragment)?.let {
            // Navigates only when the parent is SFFoodWebFragment; otherwise the action does
            // nothing.
            wrapFragment(it)?.safeNavigate(R.id.action_webFragment_to_permFragment)
        }
    }

    private fun sendCookie(model: WebTaskModel) {
        // Sends both current session values from PassManager under the "cookie" key.
        webView.invokeCallback(model.callBack ?: "", 0, CookieResultModel(hashMapOf(
                "fsUss" to PassManager.fsUss,
                "ussExtend" to PassManager.ussExtend
        )))
    }

    private fun switchCompany(webTaskModel: WebTaskModel) {
        switchCompanyTask = webTaskModel
        val fragment = parentFragment as? SFFoodWebFragment
        // A non-empty company list opens the switch dialog, whose outcome comes back through
        // onCompanySwitched. An empty list answers at once with code -1 and an empty fsUss.
        fetchCompanyList(fragment) { result ->
            if (result.isNotEmpty()) {
                fragment?.let { f ->
                    wrapFragment(f)?.let { fw ->
                        fw.safeNavigate(R.id.action_webFragment_to_switchCompanyDialogFragment,
                                SwitchCompanyDialogFragmentArgs(result.toTypedArray()).toBundle())
                    }
                }
            } else {
                webView.invokeCallback(
                        switchCompanyTask?.callBack ?: "",
                        -1,
                        SwitchCompanyModel("")
                )
            }
        }
    }

    private fun loadPendingUrl() {
        // The URL is cleared right after loadUrl, so it loads only once; any exception is
        // discarded.
        try {
            if (SplashActivity.pendingUrl.isNotEmpty()) {
                webView.run {
                    loadUrl(SplashActivity.pendingUrl)
                    SplashActivity.pendingUrl = ""
                }
            }
        } catch (e: Exception) {}
    }

    override fun onDestroy() {
        // onDestroySupport runs before super.onDestroy; the notifier listeners are removed after
        // it.
        onDestroySupport()
        super.onDestroy()
        WxResultNotifier.removeListener(this)
        SwitchCompanyNotifier.removeListener(this)
    }

    override fun onWxResult(errCode: String) {
        webView.invokeCallback(wxPayTask?.callBack ?: "", 0, PayResultModel(errCode))
    }

    override fun onCompanySwitched(success: Boolean, result: SwitchCompanyResult?) {
        if (success) {
            // On success the new session values are stored before syncCookies runs, then push
            // binding waits until fetchUid completes.
            PassManager.fsUss = result?.fsUss ?: ""
            PassManager.ussExtend = result?.ussExtend ?: ""
            UserSession.syncCookies(false)
            PassManager.fetchUid {
                SFMixPushManager.bindUser(PassManager.token)
            }
        }
        // Sent on both success and failure with code 0; fsUss is empty when result is null.
        webView.invokeCallback(switchCompanyTask?.callBack ?: "", 0, SwitchCompanyModel(
                result?.fsUss ?: ""
        ))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The result models are serialized with Gson, so the SerializedName values are the JSON keys
     * the page reads.
     */
    data class CookieResultModel(
            @SerializedName("cookie")
            val cookie: HashMap<String, String>? = null
    )

    data class VersionResultModel(
            @SerializedName("version")
            val version: String? = null
    )

    data class PayResultModel(
            @SerializedName("resultStatus")
            val resultStatus: String? = null
    )

    data class SwitchCompanyModel(@field:SerializedName("fsUss")
                                  val fsUss: String? = null)

    companion object
}
