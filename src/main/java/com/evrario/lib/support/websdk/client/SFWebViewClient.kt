/*
 * Hands page events to a BridgeAction. After each page load it asks the bridge to inject script
 * and calls NXWebManager.createWebViewToCache with the view's context. It also keeps the WebView
 * from loading the bridge's own scheme and a fixed list of external schemes, passing those URLs to
 * the bridge instead.
 */
package com.evrario.lib.support.websdk.client

import android.net.http.SslError
import android.text.TextUtils
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evrario.lib.support.websdk.NXWebManager
import com.evrario.lib.support.websdk.bridge.BridgeAction

class SFWebViewClient(val bridgeAction: BridgeAction) : WebViewClient() {

    /**
     * Every SSL error cancels the load, and the error is only logged.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log.d("webPlugin", "ssl error $error")
        handler?.apply { cancel() }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Log.e("time:onPageFinished", "${System.currentTimeMillis() / 1000}url:$url")
        bridgeAction.onInjectJS()
        NXWebManager.createWebViewToCache(view.context)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return true
        }
        val interceptHeader = listOf(bridgeAction.onBridgeScheme(), "weixin://", "alipay://", "alipays://", "upwrp://", "tel:")
        return if (interceptHeader.any { url.startsWith(it) }) {
            bridgeAction.onInterceptUrl(url)
            true
        } else {
            false
        }
    }

}
