/*
 * Hosts a pooled NXWebView in a fragment, loads either a URL or a plugin page taken from the
 * arguments, and turns messages sent from the page into native actions whose results go back to
 * the page. Control runs from onViewCreated into initPageView and initWebView, then through
 * newWebView, which wires the bridge data and the title-driven navigation bar, and finally into
 * loadUrl. Bridge URLs arrive through the bridge listener or HybridAPI.delegate, pass through
 * handHybridUrl and reach handleWebSDK, which runs handleWebSDKAction in the lifecycle scope. That
 * call reaches the public action methods, which reply through invokeCallback or sendMessage.
 * Actions that open another activity store their model, callback or file path in fields first,
 * because onActivityResult reads those fields to answer the page.
 */
package com.evrario.lib.support.websdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import com.solrodor.cookie.CookieStore
import com.solrodor.cookie.saveCookie
import com.evrario.lib.app.BaseApplication
import com.evrario.lib.common.dsl.Event2
import com.evrario.lib.common.dsl.getCuid
import com.evrario.lib.common.dsl.navigate
import com.evrario.lib.common.dsl.screenHeight
import com.evrario.lib.common.dsl.screenWidth
import com.evrario.lib.common.dsl.setHeight
import com.evrario.lib.common.dsl.statusBarHeight
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.lib.common.dsl.wrapContext
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogFragmentButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.support.websdk.bridge.HybridAPI
import com.evrario.lib.support.websdk.bridge.OnBridgeEventListener
import com.evrario.lib.support.websdk.changepage.DefaultChangePageSupportActivity
import com.evrario.lib.support.websdk.exception.getStringOrNull
import com.evrario.lib.support.websdk.model.BoolEnum
import com.evrario.lib.support.websdk.model.CheckNotificationSettingResponseModel
import com.evrario.lib.support.websdk.model.WebTaskModel
import com.evrario.lib.support.websdk.model.protocol.ChangePluginPageModel
import com.evrario.lib.support.websdk.model.protocol.ImageUploadResponseModel
import com.evrario.lib.support.websdk.nav.NavDataModel
import com.evrario.lib.support.websdk.nav.NavHelper
import com.evrario.lib.support.websdk.network.WebTaskManager
import com.evrario.lib.support.websdk.network.convert.gsonadapter.SFGson
import com.evrario.lib.support.websdk.scan.WebScanActivity
import com.evrario.lib.support.websdk.task.WebRequestTask
import com.evrario.lib.support.websdk.utils.AMapUtil
import com.evrario.lib.support.websdk.utils.FileUtils
import com.evrario.lib.support.websdk.utils.SaveImageUtil
import com.evrario.lib.support.websdk.utils.WebPluginUtils
import com.evrario.lib.supportx.permission2.PermissionHelper
import com.evrario.lib.supportx.permission2.PermissionResult
import com.evrario.lib.supportx.permission2.SFPermissionType
import com.evrario.sffood.user.lib.utils.ext.encode
import com.evrario.ui.lib.navigationbar.LeftType
import com.evrario.ui.lib.navigationbar.MidType
import com.evrario.ui.lib.navigationbar.NavTitleModel
import com.evrario.ui.lib.navigationbar.NavigationBar

import java.io.File

import kotlinx.coroutines.launch

import okhttp3.Cookie
import okhttp3.HttpUrl

import org.json.JSONObject

/**
 * Subclasses must implement handleCustomWebSDKAction. The interfaces this class implements supply
 * getBusinessActionSupport, which many actions delegate to.
 */
abstract class WebFragment : Fragment(), IBusinessActionDelegate, INXWebPageAction, IUIConfig {
    /**
     * Reply body for blockLoad, serialized under the key "block".
     */
    data class BlockResultModel(
        @SerializedName("block") val block: Boolean? = null
    )

    /**
     * Reply body for getWebCacheSize; size holds the text already formatted by formatCacheSize,
     * not a byte count.
     */
    data class WebCacheSizeResultModel(
        @SerializedName("size") val size: String? = null
    )

    /**
     * Assigned only by initWebView and replaceWebView, so any method that touches it before
     * onViewCreated fails on the uninitialized lateinit.
     */
    internal lateinit var webView: NXWebView
    /**
     * A single chrome client is created lazily and handed to every web view that newWebView
     * builds, so a view created by replaceWebView gets the same instance.
     */
    private val webChromeClient by lazy {
        createWebChromeClient(this)
    }
    /**
     * Pending file-chooser or camera callback from the page. Each exit path clears it before or
     * right after delivering, so the page receives at most one value per request.
     */
    var uploadMessageArray: ValueCallback<Array<Uri>>? = null
    /**
     * Keeps the inflated layout so later onCreateView calls return the same view tree instead of
     * inflating again.
     */
    private var cacheView: View? = null
    /**
     * Set on the first initWebView so that a repeated onViewCreated with the cached view does not
     * add a second web view.
     */
    private var flag = false
    private var loaded = false
    /**
     * Stored when camera permission is granted for scan and read when the scan result returns.
     */
    private var scanModel: WebTaskModel? = null
    /**
     * Stored by uploadImage so the REQ_CODE_IMAGE_UPLOAD result can find the page callback.
     */
    private var uploadImageModel: WebTaskModel? = null
    /**
     * Absolute path of the file handed to the camera app. openCamera sets it and the camera result
     * reads it, then clears it.
     */
    private var currentPhotoVideoPath: String? = null
    /**
     * Created lazily and registered in onCreate; the factory receives this fragment.
     */
    private val backPressedCallback by lazy {
        createBackPressedCallback(this)
    }

    /**
     * Empty by default; subclasses can override it with their own host.
     */
    open val imageUploadHost = ""

    companion object {
        /**
         * Keys of the JSON that newWebView passes to the page as bridge data.
         */
        private const val KEY_DEVICE_ID = "cuid"
        private const val KEY_SCREEN_SAFE_BOTTOM = "screenSafeBottom"
        private const val KEY_STATUS_BAR_HEIGHT = "statusBarHeight"

        /**
         * Query parameter names read from websdk bridge URLs by handHybridUrl.
         */
        private const val KEY_ACTION = "action"
        private const val KEY_PARAM = "params"
        private const val KEY_CALLBACK = "callback"

        /**
         * The two prefixes keep the incremental-JSON store and the plain string store apart in
         * Repository, so the same raw key can exist in both without clashing.
         */
        private const val KEY_PREFIX_CACHE_INCREMENTAL_JSON = "__WEBSDK_CACHE_JSON__"
        private const val KEY_PREFIX_STRING_CACHE = "__WEBSDK_CACHE_STRING__"

        /**
         * Each value selects one branch of onActivityResult, so the values must stay distinct.
         */
        private const val REQ_CODE_IMAGE_UPLOAD = 1000
        private const val REQ_CODE_FILE_CHOOSER = 1001
        private const val REQ_CODE_SCAN = 1002
        private const val REQ_CODE_CAMERA = 1003

        /**
         * Fragment argument keys. loadUrl prefers ARG_ROUTER_URL over ARG_ROUTER_PLUGIN_ID, and
         * reLoadPlugin reads the plugin id again later.
         */
        const val ARG_ROUTER_URL = "ARG_ROUTER_URL"
        const val ARG_ROUTER_PLUGIN_ID = "ARG_ROUTER_PLUGIN_ID"
        const val ARG_ROUTER_PAGE_NAME = "ARG_ROUTER_PAGE_NAME"
        const val ARG_IS_FORCE_BACK_BTN = "ARG_IS_FORCE_BACK_BTN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with the fragment as lifecycle owner limits the callback to the fragment's
        // started state and removes it when the fragment is destroyed.
        activity?.let {
            it.onBackPressedDispatcher?.addCallback(this, backPressedCallback)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates once; after that the cached view is returned, so state inside the container,
        // including the web view, survives view recreation.
        if (cacheView == null) {
            cacheView = inflater.inflate(R.layout.lib_websdk_fragment_web, container, false)
        }
        return cacheView!!
    }

    override fun onResume() {
        super.onResume()
        // Copies the native cookie store into the web view on every resume, so cookies saved by
        // actionSendRequest reach pages loaded afterwards.
        updateCookieManager()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPageView()
        initWebView()
        // Replaces any earlier handler, so hybrid URLs go to the fragment whose view was created
        // most recently.
        HybridAPI.delegate = {
            handHybridUrl(it)
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun initPageView() {
        // The spacer gets the status bar height, or -1f when no activity is attached.
        requireView().findViewById<View>(R.id.statusView).toSfView().setHeight(activity?.wrapActivity()?.statusBarHeight() ?: -1f)
        requireView().findViewById<NavigationBar>(R.id.navBar).showBottomLine = true
    }

    private fun initWebView() {
        // Only the first call builds the web view; later calls return at once.
        if (flag) {
            return
        }
        flag = true
        webView = newWebView()
        // -1 for both sizes is MATCH_PARENT, so the web view fills the container.
        requireView().findViewById<LinearLayout>(R.id.containerLl).addView(webView, LinearLayout.LayoutParams(-1, -1))
        if (!loaded) {
            loadUrl()
        }
    }

    /**
     * Swaps in a freshly acquired web view in the same container and loads the argument URL or
     * plugin again. It needs webView to have been assigned already.
     */
    fun replaceWebView() {
        requireView().findViewById<LinearLayout>(R.id.containerLl).removeView(webView)
        webView = newWebView()
        requireView().findViewById<LinearLayout>(R.id.containerLl).addView(webView, LinearLayout.LayoutParams(-1, -1))
        if (!loaded) {
            loadUrl()
        }
    }

    private fun newWebView(): NXWebView {
        // Read once when the view is built and captured by the title callback below, where it
        // overrides the route rules for the back icon.
        val isForceShowBackBtn = arguments?.getBoolean(ARG_IS_FORCE_BACK_BTN, false) == true
        return NXWebManager.acquireNXWebView(requireContext()).apply {
            updateWebChromeClient(this@WebFragment.webChromeClient)
            isFocusableInTouchMode = true
            // The page bridge uses the manager's scheme, which is the same scheme handHybridUrl
            // matches, together with the named bridge script.
            updateBridgeSettings(NXWebManager.getScheme(), "sfappmin2.0.js")
            val json = JSONObject()
            json.put(KEY_STATUS_BAR_HEIGHT, activity?.wrapActivity()?.statusBarHeight() ?: 0f)
            json.put(KEY_DEVICE_ID, BaseApplication.instance.wrapContext().getCuid())
            // Screens taller than 16:9 get a 34 safe-bottom inset. For 1080x2340, 2340*9=21060 >
            // 1080*16=17280 gives 34; for 1080x1920 both sides are 17280, so the result is 0.
            json.put(
                KEY_SCREEN_SAFE_BOTTOM,
                if ((activity?.wrapActivity()?.screenHeight() ?: 0f) * 9.0 > (activity?.wrapActivity()?.screenWidth()
                        ?: 0f) * 16.0
                ) 34.0 else 0.0
            )
            updateBridgeData(json, "")
            registerOnBridgeEventListener(object : OnBridgeEventListener {
                override fun onBridgeReady() {

                }

                // Messages from the page take the same path as hybrid URLs, through
                // handReceivedUrl into handHybridUrl.
                override fun onReceiveMessage(url: String) {
                    handReceivedUrl(url)
                }

                override fun onReceiveConsole(consoleMessage: ConsoleMessage) {
                    Log.e("bridge", "onReceiveConsole:" + consoleMessage.message())
                }

                // Each new page title also refreshes the navigation bar, which is the point where
                // saved route rules and back-stack state are applied.
                override fun onPageTitleReceived(title: String) {
                    // A title that is only a web address is not shown
                    val filterTitle = if ("(?:https?://)?(?:www\\.)?[\\w\\d-]+\\.[a-zA-Z]{2,}(?:[-\\w\\d@:%_\\+.~#?&/=]*)".toRegex().matches(title)) {
                        ""
                    } else {
                        title
                    }

                    // Visibility comes from the route rules saved by updateNavBar and is evaluated
                    // against the current URL.
                    this@WebFragment.view?.findViewById<NavigationBar>(R.id.navBar)?.let { navBar ->
                        navBar.visibility = if (NavHelper.isNeedHideNavBar(webView.url)) View.GONE else View.VISIBLE
                    }

                    this@WebFragment.view?.findViewById<NavigationBar>(R.id.navBar)?.let { navBar ->
                        val backBtnIcon = if (isForceShowBackBtn) {
                            R.drawable.lib_web_sdk_nav_back_black
                        } else if (NavHelper.isNeedHideNavBackBtn(webView.url)) {
                            null
                        } else if (webView.canGoBack()) {
                            R.drawable.lib_web_sdk_nav_back_black
                        } else {
                            null
                        }
                        navBar.configure(
                            leftType = LeftType.SingleTitleLeftType(
                                NavTitleModel(
                                    icon = backBtnIcon,
                                    iconCallBack = navBackIconCallback(this@WebFragment)
                                )
                            ), midType = MidType.TitleMidType(
                                titleMain = filterTitle,
                            )
                        )
                    }

                    // Tells the page the bar has been refreshed. "2" marks a refresh from a title,
                    // while updateNavBar replies with "1".
                    webView.sendMessage("nativeNavBarUpdated", 0, JSONObject(mapOf("updateDone" to "2")))
                }
            })
        }
    }

    /**
     * A non-empty URL wins and is loaded directly. Otherwise a non-empty plugin id opens the
     * plugin page. With neither, nothing loads.
     */
    private fun loadUrl() {
        val url = arguments?.getString(ARG_ROUTER_URL)
        val pluginId = arguments?.getString(ARG_ROUTER_PLUGIN_ID)
        val pageName = arguments?.getString(ARG_ROUTER_PAGE_NAME)
        if (url.isNullOrEmpty().not()) {
            url?.let { nonNullableUrl ->
                JSHookAop.loadUrl(webView, nonNullableUrl)
                webView.loadUrl(nonNullableUrl)
            }
            return
        }

        if (pluginId.isNullOrEmpty().not()) {
            pluginId?.let { nonNullablePluginId ->
                NXWebManager.openPlugin(requireContext(), webView, nonNullablePluginId, pageName ?: nonNullablePluginId) { absolutePath ->
                    val url = absolutePath ?: ""
                    val requestBaseApi = NXWebManager.getRequestBaseApi().encode()

                    // The query is joined with "?", so a path that already carries a query would
                    // get a second one. The result looks like ".../index.html?app_host=<encoded
                    // base api>".
                    val appendedUrl = "$url?app_host=$requestBaseApi"

                    JSHookAop.loadUrl(webView, appendedUrl)
                    webView.loadUrl(appendedUrl)
                }
            }
            return
        }
    }

    override fun handReceivedUrl(url: String) {
        handHybridUrl(url)
    }

    /**
     * The three checks are independent ifs, not else-ifs, so a URL is tested against every prefix.
     */
    private fun handHybridUrl(url: String) {
        Log.d("webPlugin", "handReceivedUrl:" + url)
        val uri = Uri.parse(url)
        // For "<scheme>://websdk?action=a&params={...}&callback=cb", action and callback are taken
        // as given and params are parsed into a JSONObject. Params that are not valid JSON throw,
        // and the action is dropped after logging.
        if (url.startsWith(NXWebManager.getScheme() + "://websdk")) {
            val action = uri.getQueryParameter(KEY_ACTION)
            val callback = uri.getQueryParameter(KEY_CALLBACK)
            try {
                val obj = if (!uri.getQueryParameter(KEY_PARAM).isNullOrEmpty()) {
                    JSONObject(uri.getQueryParameter(KEY_PARAM))
                } else {
                    null
                }
                handleWebSDK(WebTaskModel(action = action, params = obj, callBack = callback))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Payment-app schemes go to the system as a VIEW intent; when no app handles one, the
        // exception is swallowed and nothing happens.
        if (url.startsWith("weixin://") || url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("upwrp://")) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (ex: Exception) {

            }
        }
        // Everything after "tel:" becomes the phone number passed to the host activity's navigate.
        if (url.startsWith("tel:")) {
            try {
                val phone = url.substringAfter("tel:")
                activity?.wrapActivity()?.navigate(Event2.PhoneEvent(phone))
            } catch (ex: Exception) {

            }
        }
    }

    /**
     * Running in lifecycleScope means pending actions are cancelled when the fragment is
     * destroyed.
     */
    override fun handleWebSDK(webTaskModel: WebTaskModel) {
        lifecycleScope.launch {
            handleWebSDKAction(webTaskModel, this@WebFragment)
        }
    }

    /**
     * Each stored cookie is written with its own domain and a fixed Path of "/". An empty store
     * leaves the cookie manager untouched.
     */
    private fun updateCookieManager() {
        val cookies = CookieStore.getInstance().allCookies
        val cookieManager = CookieManager.getInstance()
        for (cookie in cookies) {
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            val cookieString = "${cookie.name()}=${cookie.value()}; Domain=${cookie.domain()}; Path=/"
            cookieManager.setCookie(cookie.domain(), cookieString)
            cookieManager.flush()
        }
    }

    /**
     * Goes through the activity's back handling, which includes the back callback registered in
     * onCreate.
     */
    open fun close() {
        activity?.onBackPressed()
    }

    /**
     * Duration is in seconds and defaults to 1.0, so 1.5 becomes 1500 ms. Missing or empty text
     * shows nothing.
     */
    fun showToast(model: WebTaskModel) {
        model.params?.let {
            val duration = it.optDouble("duration", 1.0)
            val text = it.optString("text")
            if (text.isNotEmpty()) {
                NXToast.showNormal(text, (duration * 1000).toInt())
            }
        }
    }

    /**
     * The dialog appears only when title or content is non-empty, and each button is added only
     * when its text is non-empty. Tapping a button dismisses the dialog and sends "clicked" as
     * "cancel" or "confirm" to the callback.
     */
    fun showDialog(model: WebTaskModel) {
        val callback = model.callBack ?: ""
        val title = model.params?.optString("title") ?: ""
        val content = model.params?.optString("content") ?: ""
        val cancelBtnText = model.params?.optString("cancelBtnText") ?: ""
        val confirmBtnText = model.params?.optString("confirmBtnText") ?: ""
        if (title.isNotEmpty() || content.isNotEmpty()) {
            activity?.let { act ->
                DialogBuilderFactory
                    .newBuilder(act)
                    .apply {
                        setTitle(title)
                        setContent(content)
                        if (cancelBtnText.isNotEmpty()) {
                            addButton(DialogFragmentButton(cancelBtnText, DialogStyle.Cancel) { dialog ->
                                dialog.dismissAllowingStateLoss()
                                webView.sendMessage(callback, 0, JSONObject(mapOf("clicked" to "cancel")))
                            })
                        }
                        if (confirmBtnText.isNotEmpty()) {
                            addButton(DialogFragmentButton(confirmBtnText, DialogStyle.Confirm) { dialog ->
                                dialog.dismissAllowingStateLoss()
                                webView.sendMessage(callback, 0, JSONObject(mapOf("clicked" to "confirm")))
                            })
                        }
                    }
                    .build()
                    .showDialog()
            }
        }
    }

    fun call(model: WebTaskModel) {
        // optString with a null fallback returns null when "phone" is absent, so the action ends
        // without any reply.
        val phoneNumber = model.params?.optString("phone", null) ?: return
        activity?.let {
            DialogBuilderFactory.showConfirm(it, "呼叫:$phoneNumber", CallConfirmListener(it, phoneNumber))
        }
    }

    fun requestLocationForOnce(model: WebTaskModel) {
        val callBack = model.callBack
        val reason = model.params?.optString("reason") ?: ""
        activity?.let { act ->
            PermissionHelper.requestPermissions(act as AppCompatActivity, desc = reason, listOf(SFPermissionType.Location), {
                when (it) {
                    is PermissionResult.Granted -> {
                        // An errcode of 0 maps to reply code 0 and anything else to 1. A null
                        // location leaves latitude and longitude out, because JSONObject.put with
                        // null removes the key.
                        AMapUtil.location(context) { location, errCode, _ ->
                            val map = JSONObject()
                            map.put("errcode", errCode)
                            map.put("latitude", location?.latitude)
                            map.put("longitude", location?.longitude)
                            callbackSuccess(callback = callBack, if (errCode == 0) 0 else 1, map)
                        }
                    }

                    is PermissionResult.Denied -> {
                        // The tip uses the page-supplied reason when there is one.
                        val tip = if (reason.isEmpty()) "请前往设置打开位置权限\n才可以使用定位能力" else "$reason，请前往设置打开"
                        NXToast.showNormal(tip)
                        val map = JSONObject()
                        // Denial is reported through the same success channel with code 1 and a
                        // fixed errcode. The null puts mean the coordinate keys are absent.
                        map.put("errcode", -200827)
                        map.put("errmsg", "位置权限未授予")
                        map.put("latitude", null)
                        map.put("longitude", null)
                        callbackSuccess(callback = callBack, 1, map)
                    }

                    else -> {

                    }
                }
            })
        }
    }

    fun browser(model: WebTaskModel) {
        val url = model.params?.optString("url", null) ?: return
        startBrowser(url)
    }

    /**
     * The key is prefixed before writing. A missing "value" is written as null.
     */
    fun writeCache(model: WebTaskModel) {
        val rawKey = model.params?.optString("key", null) ?: return
        Repository.write(KEY_PREFIX_STRING_CACHE + rawKey, model.params?.optString("value", null))
    }

    fun readCache(model: WebTaskModel) {
        val callback = model.callBack
        val rawKey = model.params?.optString("key", null) ?: return
        // The prefixed entry is tried first and the raw key second, so values stored without the
        // prefix are still readable. Key "token" reads "__WEBSDK_CACHE_STRING__token" and then
        // "token".
        val value = Repository.read((KEY_PREFIX_STRING_CACHE + rawKey), String::class.java) ?: Repository.read(rawKey, String::class.java)
        val map = JSONObject()
        map.put("key", rawKey)
        map.put("value", value)
        callbackSuccess(callback = callback, 0, map)
    }

    /**
     * Only the prefixed entry is removed, so a value found through the raw-key fallback in
     * readCache stays, and the page gets no reply.
     */
    fun removeCache(model: WebTaskModel) {
        val rawKey = model.params?.optString("key", null) ?: return
        val wrapKey = KEY_PREFIX_STRING_CACHE + rawKey
        Repository.remove(wrapKey)
    }

    /**
     * Merges instead of replacing: stored {a:1,b:2} merged with {b:3,c:4} gives {a:1,b:3,c:4}. A
     * missing key makes optString return "", so the entry is stored under the bare prefix.
     */
    fun actionWriteIncrementalJson(model: WebTaskModel) {
        val rawKey = model.params?.optString("key") ?: return
        val wrapKey = KEY_PREFIX_CACHE_INCREMENTAL_JSON + rawKey
        val newJsonValue = model.params?.optJSONObject("jsonValue")
        val oldJsonValue = Repository.read(wrapKey, JSONObject::class.java) ?: JSONObject()
        newJsonValue?.let {
            val iterator = it.keys()
            iterator?.forEach { key ->
                oldJsonValue.put(key, it.get(key))
            }
        }
        Repository.write(wrapKey, oldJsonValue)
    }

    fun actionReadIncrementalJson(model: WebTaskModel) {
        val rawKey = model.params?.optString("key") ?: return
        val wrapKey = KEY_PREFIX_CACHE_INCREMENTAL_JSON + rawKey
        val callBack = model.callBack
        // A missing entry is reported as an empty object, not as an error.
        val oldJsonValue = Repository.read(wrapKey, JSONObject::class.java) ?: JSONObject()
        val map = JSONObject()
        map.put("jsonValue", oldJsonValue)
        callbackSuccess(callback = callBack, 0, map)
    }

    fun actionRemoveIncrementalJson(model: WebTaskModel) {
        val rawKey = model.params?.optString("key") ?: return
        val wrapKey = KEY_PREFIX_CACHE_INCREMENTAL_JSON + rawKey
        val callBack = model.callBack
        val subKeys = model.params?.optJSONArray("subKeys")
        // With no subKeys or an empty array, the whole entry is overwritten with an empty string.
        // Otherwise only the listed keys are removed and the rest are kept.
        if ((subKeys?.length() ?: 0) == 0) {
            Repository.write(wrapKey, "")
            callbackSuccess(callback = callBack, 0, JSONObject())
            return
        }
        val oldJsonValue = Repository.read(wrapKey, JSONObject::class.java) ?: JSONObject()
        for (index in 0 until (subKeys?.length() ?: 0)) {
            val removeKey = subKeys?.optString(index) ?: ""
            if (oldJsonValue.has(removeKey)) {
                oldJsonValue.remove(removeKey)
            }
        }
        Repository.write(wrapKey, oldJsonValue)
        callbackSuccess(callback = callBack, 0, JSONObject())
    }

    fun actionSendRequest(model: WebTaskModel) {
        val api = model.params?.optString("url") ?: ""
        val method = model.params?.optString("httpMethod") ?: "GET"
        // Headers come as a JSON string in params. Empty or invalid text falls back to an empty
        // mutable map, because the Cookie handling below reads from this map.
        val headers = try {
            SFGson.newGson().fromJson<MutableMap<String, String>?>(model.params?.optString("headers") ?: "", object : TypeToken<MutableMap<String, String>>() {}.type)
                ?: HashMap<String, String>()
        } catch (ex: Exception) {
            HashMap<String, String>()
        }
        val requestBody = model.params?.optString("httpBody") ?: ""
        val callback = model.callBack ?: ""
        val contentType = model.params?.optString("contentType") ?: ""

        val newApi = when {
            api.startsWith("http") -> api
            api.startsWith("//") -> "http:$api"
            else -> NXWebManager.getRequestBaseApi() + api
        }

        //写入cookies到到okhttpClient管理器
        headers["Cookie"]?.let { cookieString ->
            cookieString
                .split(";")
                .filter {
                    // Blank pieces are skipped. "a=1; b = 2" stores a=1 and b=2 for the request
                    // host with path "/", because spaces inside the value are removed and the name
                    // is trimmed.
                    it.trim().isNotEmpty()
                }
                .forEach { item ->
                    Cookie.Builder()
                        .domain(HttpUrl.parse(newApi)?.host() ?: "").path("/")
                        .name(item.substringBefore("=").trim())
                        .value(item.substringAfter("=").replace(" ", "").trim())
                        .build()
                        .apply {
                            saveCookie(this)
                        }
                }
        }
        // Logs what the web view's cookie manager holds for the raw api string, not for the
        // resolved URL.
        Log.d("webPlugin", "cookie " + CookieManager.getInstance().getCookie(api))
        val params =
            WebRequestTask.Params(
                url = newApi, type = method, header = headers, contentType = contentType, body = requestBody
            )
        // With a response body, the code is 1, or 0 in compatibility mode, and the body is sent.
        // Without one, the codes are reversed and an empty object is sent.
        WebTaskManager.with(this@WebFragment).execute(params, WebRequestTask::class.java) { result ->
            result.totalResponseJsonObject?.let {
                callbackSuccess(callback = callback, code = if (NXWebManager.isCompatibilityModeRequest()) 0 else 1, obj = it)
            } ?: callbackSuccess(callback = callback, code = if (NXWebManager.isCompatibilityModeRequest()) 1 else 0, obj = null)
        }
    }

    /**
     * This reply goes through invokeCallback, not sendMessage. Enabled notifications answer with
     * BoolEnum.True, and disabled ones fail with errCode 1.
     */
    fun checkNotificationSetting(model: WebTaskModel) {
        val callBack = model.callBack ?: ""
        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            callbackSuccess(
                callback = callBack,
                o = CheckNotificationSettingResponseModel(BoolEnum.True)
            )
        } else {
            callbackFail(callBack, errCode = 1)
        }
    }

    fun openSettings() {
        activity?.let {
            it.wrapActivity()?.navigate(Event2.Idle)
        }
    }

    /**
     * A missing or empty image or name answers -3 with an empty object and skips the save. The
     * save result goes through saveImageCallback.
     */
    fun saveImage(model: WebTaskModel) {
        val image = model.params?.getStringOrNull("image")
        val name = model.params?.getStringOrNull("name")
        val callback = model.callBack
        if (image.isNullOrEmpty()) {
            callback?.let { webView.invokeCallback(it, -3, JsonObject()) }
            return
        }
        if (name.isNullOrEmpty()) {
            callback?.let { webView.invokeCallback(it, -3, JsonObject()) }
            return
        }
        SaveImageUtil.save(this@WebFragment, image, name, result = saveImageCallback(callback, this))
    }

    fun revokePolicy() {
        getBusinessActionSupport().revokePolicy()
    }

    /**
     * With no callback nothing is asked, because the only output is the reply.
     */
    fun blockLoad(model: WebTaskModel) {
        val callBack = model.callBack ?: ""
        if (callBack.isNotEmpty()) {
            val block = getBusinessActionSupport().blockLoad()
            webView.invokeCallback(callBack, 0, BlockResultModel(block))
        }
    }

    fun getWebCacheSize(model: WebTaskModel) {
        val callBack = model.callBack ?: ""
        if (callBack.isNotEmpty()) {
            val size = webView.getCacheSize()
            // The raw size is formatted before sending, so the page gets display text.
            val showText = webView.formatCacheSize(size)
            webView.invokeCallback(callBack, 0, WebCacheSizeResultModel(showText))
        }
    }

    fun clearWebCache() {
        webView.clearAllCache()
        // The reload is posted one second after clearing, on the main looper.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                loadUrl()
            }, 1000
        )
    }

    fun checkUpdate(model: WebTaskModel) {
        getBusinessActionSupport().checkUpdate(model)
    }

    fun updateTitleBar(model: WebTaskModel) {
        model.params?.let { params ->
            val titleText = params.optString("titleText")
            val headerType = params.optString("headerType")
            // Only headerType "1" counts as true; anything else, including absent, is false.
            getBusinessActionSupport().updateTitleBar(headerType == "1", titleText)
        }
    }

    fun updateNavBar(model: WebTaskModel) {
        model.params?.let { params ->
            val hideRoutes = params.optString("hideRoutes")
            val hideBackRoutes = params.optString("hideBackRoutes")
            // The saved route lists take effect the next time a page title arrives, because that
            // callback reads them through NavHelper.
            NavHelper.saveDataToDisk(
                NavDataModel(
                    hideRoutes, hideBackRoutes
                )
            )
            webView.sendMessage(model.callBack ?: "", 0, JSONObject(mapOf("updateDone" to "1")))
        }
    }

    fun uploadImage(uploadImageModel: WebTaskModel) {
        // Stored before the permission request so the activity result can reply even though this
        // call returns at once.
        this.uploadImageModel = uploadImageModel
        val reason = uploadImageModel.params?.optString("reason") ?: ""
        activity?.let { act ->
            PermissionHelper.requestPermissions(act as AppCompatActivity, desc = reason, listOf(SFPermissionType.Photo), uploadImagePermissionCallback(uploadImageModel, this@WebFragment, reason))
        }
    }

    fun logout(model: WebTaskModel) {
        // Saved navigation rules are cleared before the business logout runs.
        NavHelper.clearData()
        getBusinessActionSupport().logout()
    }

    fun loading(model: WebTaskModel) {
        // Only "1" shows the loading state; any other value hides it.
        getBusinessActionSupport().loading(model.params?.optString("show") == "1")
    }

    fun backHome(model: WebTaskModel) {
        getBusinessActionSupport().backHome()
    }

    fun navigateToChangePage(model: WebTaskModel) {
        // The params are round-tripped through their JSON text into ChangePluginPageModel. The
        // runtime class of this fragment is also passed, so the new activity is told which
        // WebFragment subclass is in use.
        val paramsStr = "${model.params}"
        val gson = SFGson.newGson()
        val pageModel = gson.fromJson(paramsStr, ChangePluginPageModel::class.java)
        val pageIntent = Intent(activity, DefaultChangePageSupportActivity::class.java)
        pageIntent.putExtra("ARG_PAGE_MODEL", pageModel)
        pageIntent.putExtra("ARG_FRAGMENT_CLASS", javaClass)
        startActivity(pageIntent)
    }

    fun changePassword(model: WebTaskModel) {
        getBusinessActionSupport().nav2ChangePassword()
    }

    abstract fun handleCustomWebSDKAction(model: WebTaskModel)

    /**
     * A failure to start the viewer shows an error toast instead of crashing.
     */
    private fun startBrowser(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val uri = Uri.parse(url)
        intent.data = uri
        try {
            activity?.startActivity(intent)
        } catch (exception: Exception) {
            NXToast.showError("启动浏览器失败")
            exception.printStackTrace()
        }
    }

    fun reLoadPlugin(model: WebTaskModel) {
        model.params?.let { params ->
            val pageName = params.optString("pageName")
            val queryParams = params.optString("queryParams")
            val pluginId = arguments?.getString(ARG_ROUTER_PLUGIN_ID) ?: ""
            if (pageName.isNotEmpty()) {
                val pluginPath = WebPluginUtils.getPluginDir(requireContext(), pluginId)
                // A missing config or page ends silently, while a page without a file shows a
                // toast.
                val configModel = WebPluginUtils.getConfigModel(requireContext(), pluginId) ?: return
                val pageModel = WebPluginUtils.getPageFile(pageName, configModel) ?: return
                if (pageModel.file.isNullOrEmpty()) {
                    NXToast.showNormal("找不到要跳转的页面")
                    return
                }
                val url = "file://$pluginPath${File.separator}${pageModel.file}$queryParams"
                JSHookAop.loadUrl(webView, url)
                webView.loadUrl(url)
            }
        }
    }

    fun scan(model: WebTaskModel) {
        val reason = model.params?.optString("reason") ?: ""
        activity?.let { activity ->
            PermissionHelper.requestPermissions(activity as AppCompatActivity, desc = reason, listOf(SFPermissionType.Camera), {
                when (it) {
                    is PermissionResult.Granted -> {
                        // The model is saved only on grant, so a denied request leaves any earlier
                        // scanModel in place.
                        scanModel = model
                        WebScanActivity.startForResult(this@WebFragment, REQ_CODE_SCAN)
                    }

                    is PermissionResult.Denied -> {
                        val tip = if (reason.isEmpty()) "请前往设置打开相机权限\n才可以使用扫码功能" else "$reason，请前往设置打开"
                        NXToast.showNormal(tip)
                    }

                    else -> {

                    }
                }
            })
        }
    }

    /**
     * Generic reply through invokeCallback with code 0. Callers select this overload by naming the
     * argument o.
     */
    private fun <T> callbackSuccess(callback: String?, o: T? = null) {
        if (callback.isNullOrEmpty()) {
            return
        }
        webView.invokeCallback(callback, 0, o)
    }

    /**
     * Failure reply carrying only the error code. A null or empty callback is skipped, as in both
     * success helpers.
     */
    private fun callbackFail(callback: String?, errCode: Int) {
        if (callback.isNullOrEmpty()) {
            return
        }
        webView.invokeCallback(callback, errCode, null)
    }

    /**
     * JSONObject reply through sendMessage with a chosen code; a null obj becomes an empty object.
     */
    internal fun callbackSuccess(callback: String?, code: Int = 0, obj: JSONObject? = null) {
        if (callback.isNullOrEmpty()) {
            return
        }
        webView.sendMessage(callback, code, obj ?: JSONObject())
    }

    fun openCamera(valueCallback: ValueCallback<Array<Uri>>?, isOpenVideo: Boolean) {
        // The callback is stored before anything can fail, so every error branch below can release
        // it with null.
        uploadMessageArray = valueCallback
        try {
            val photoVideoFile = if (isOpenVideo) {
                FileUtils.createVideoFile(requireContext())
            } else {
                FileUtils.createImageFile(requireContext())
            }
            if (photoVideoFile != null) {
                currentPhotoVideoPath = photoVideoFile.absolutePath
                // The authority must match the FileProvider declared as "<package>.provider"; the
                // camera app writes to this URI.
                val photoVideoUri: Uri = FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.provider",
                    photoVideoFile
                )
                val intent = if (isOpenVideo) {
                    Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                        putExtra(MediaStore.EXTRA_OUTPUT, photoVideoUri)
                        // Passes 1 as the video quality extra, which MediaStore defines as high
                        // quality.
                        putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                    }
                } else {
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                        putExtra(MediaStore.EXTRA_OUTPUT, photoVideoUri)
                    }
                }
                // When no camera app resolves the intent, the page is answered with null so its
                // chooser request is not left pending.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivityForResult(intent, REQ_CODE_CAMERA)
                } else {
                    uploadMessageArray?.onReceiveValue(null)
                    uploadMessageArray = null
                    NXToast.showError("没有可用的相机应用")
                }
            } else {
                uploadMessageArray?.onReceiveValue(null)
                uploadMessageArray = null
                NXToast.showError("无法打开相机")
            }
        } catch (e: Exception) {
            uploadMessageArray?.onReceiveValue(null)
            uploadMessageArray = null
            NXToast.showError("无法打开相机: ${e.message}")
        }
    }

    /**
     * The chooser intent comes from the page's FileChooserParams; only ActivityNotFoundException
     * is caught here.
     */
    fun openSystemFileChooser(valueCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams? = null) {
        uploadMessageArray = valueCallback
        try {
            startActivityForResult(fileChooserParams?.createIntent(), REQ_CODE_FILE_CHOOSER)
        } catch (e: ActivityNotFoundException) {
            uploadMessageArray?.onReceiveValue(null)
            uploadMessageArray = null
            NXToast.showError("无法打开文件选择器")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CODE_IMAGE_UPLOAD -> {
                // Only a result code of 100001 sends the URL list to the page; any other result
                // produces no reply.
                if (resultCode == 100001) {
                    val urlList = data?.getStringArrayListExtra("rlt_key_url_list")
                    uploadImageModel?.callBack?.let {
                        if (it.isNotEmpty()) {
                            webView.invokeCallback(it, 0, ImageUploadResponseModel(urlList))
                        }
                    }
                }
            }

            REQ_CODE_FILE_CHOOSER -> {
                uploadMessageArray?.let {
                    // Cleared before delivering so a stale callback can never receive a second
                    // value.
                    uploadMessageArray = null
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val parseResult = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                        it.onReceiveValue(parseResult)
                    } else {
                        it.onReceiveValue(null)
                    }
                }
            }

            REQ_CODE_SCAN -> {
                // Only a result code of 20082008 counts as a scan result.
                if (resultCode == 20082008) {
                    val result = data?.getStringExtra("RLT_KEY_SCAN_RESULT")
                    scanModel?.callBack?.let {
                        val model = WebScanActivity.ScanResultModel(result)
                        if (it.isNotEmpty()) {
                            webView.invokeCallback(it, 0, model)
                        }
                    }
                } else {
                    // Left without a code (back or close): the page gets the activity's result code, or 1 when cancelled.
                    callbackFail(scanModel?.callBack, if (resultCode == Activity.RESULT_CANCELED) 1 else resultCode)
                }
            }

            REQ_CODE_CAMERA -> {
                // The callback is taken and cleared first. A camera result with no pending
                // callback then returns without touching the path.
                val fileCallBack = uploadMessageArray
                uploadMessageArray = null
                fileCallBack ?: return

                val path = currentPhotoVideoPath
                // A URI is returned only for RESULT_OK when the file exists; every other outcome
                // answers null.
                if (resultCode == Activity.RESULT_OK && !path.isNullOrEmpty()) {
                    val file = File(path)
                    if (file.exists()) {
                        try {
                            val uri = FileProvider.getUriForFile(
                                requireContext(), "${requireContext().packageName}.provider", file
                            )
                            fileCallBack.onReceiveValue(arrayOf(uri))
                        } catch (e: Exception) {
                            fileCallBack.onReceiveValue(null)
                        }
                    } else {
                        fileCallBack.onReceiveValue(null)
                    }
                } else {
                    fileCallBack.onReceiveValue(null)
                }
                // Cleared after the result is handled, so the next openCamera starts without a
                // leftover path.
                currentPhotoVideoPath = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwards visibility changes to the analytics tracker, as onResume and onPause do.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Forwards the visibility hint to the analytics tracker.
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
