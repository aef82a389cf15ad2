/*
 * Fragment that shows a web page whose URL and title come from navigation arguments. The title
 * builds the DialogConfig returned as statusBarMode. onViewCreated configures the WebView
 * settings, including JavaScript, DOM storage, database, geolocation and app cache in app-private
 * directories. It then sets a plain WebViewClient and loads the URL. Child views come from
 * getCachedView, whose cache is cleared when the view is destroyed.
 */
package com.evrario.sffood.user.lib.pass.webview

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.navigation.fragment.navArgs
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.AppResources

class WebFragment : BaseFragment() {

    /**
     * Lazy, so args are read only when statusBarMode is first accessed, not when the fragment is
     * built.
     */
    private val titleBarConfig by lazy {
        DialogConfig.DialogTitleConfig(
            title = args.title
        )
    }
    override val statusBarMode: DialogConfig get() = titleBarConfig

    override fun getContentLayoutId(): Int = AppResources.LayoutIds.webFragment

    /**
     * Reads the fragment arguments; this fails if no arguments were set.
     */
    private val args: WebFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webViewSettings = (getCachedView(AppResources.ViewIds.webView) as WebView).settings
        // 支持自动加载图片
        webViewSettings.loadsImagesAutomatically = true
        // 设置是否支持历史记录
        webViewSettings.saveFormData = false
        // 支持JavaScript脚本。
        webViewSettings.javaScriptEnabled = true
        //设置字体默认缩放大小(setTextZoom API14以上才能用)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Pins text scaling at 100 percent.
            webViewSettings.textZoom = 100
        }
        webViewSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webViewSettings.allowFileAccess = true
        // 应用可以有数据库
        webViewSettings.databaseEnabled = true
        // getDir creates the private directory if it is missing, so the path always exists.
        webViewSettings.setGeolocationDatabasePath(getSupportActivity().applicationContext.getDir("database", Context.MODE_PRIVATE).path);
        // 启用地理定位
        webViewSettings.setGeolocationEnabled(true);
        // 启用DOM storage
        webViewSettings.domStorageEnabled = true
        // 应用可以有缓存
        webViewSettings.setAppCachePath(getSupportActivity().applicationContext.getDir("cache", Context.MODE_PRIVATE).path)
        // 设置缓存
        // 根据cache-control获取数据。
        webViewSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // 启用应用缓存
        webViewSettings.setAppCacheEnabled(true);
        // 滚动条覆盖在内容上
        (getCachedView(AppResources.ViewIds.webView) as WebView).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Any exception is printed and ignored, so the client and URL are still set.
        try {
            //禁用越界滚动(轻微滑动不会有白色背景出现)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) (getCachedView(AppResources.ViewIds.webView) as WebView).overScrollMode = View.OVER_SCROLL_NEVER
        } catch (e: Exception) {
            e.printStackTrace()
        }

        (getCachedView(AppResources.ViewIds.webView) as WebView).webViewClient = WebViewClient()

        (getCachedView(AppResources.ViewIds.webView) as WebView).loadUrl(args.url)

    }

    /**
     * Null results are stored too. A lookup made before the view exists keeps returning null until
     * the cache is cleared.
     */
    private val viewCache16 = mutableMapOf<Int, View?>()

    override fun getCachedView(viewResId: Int): View? {
        return viewCache16.getOrElse(viewResId) {
            val v = view?.findViewById<View>(viewResId)
            viewCache16[viewResId] = v
            v
        }
    }

    override fun clearViewCache() {
        viewCache16.clear()
    }

    /**
     * Clearing after the view is torn down stops the next view creation from reusing views of the
     * old hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
