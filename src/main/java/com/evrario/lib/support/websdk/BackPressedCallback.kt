/*
 * Sends a back press to the fragment's WebView history first, and passes it to the activity when
 * the WebView cannot go back.
 */
package com.evrario.lib.support.websdk

import android.util.Log
import androidx.activity.OnBackPressedCallback

internal class BackPressedCallback(private val fragment: WebFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (fragment.webView.canGoBack()) { // 如果WebView可以返回，就由WebView处理
            Log.e("WebFragment", "WebView回退了")
            fragment.webView.goBack()
        } else { // 如果WebView不能返回，就交由Activity处理
            Log.e("WebFragment", "WebView不能回退了")
            // The callback is turned off while re-dispatching so it does not catch its own press
            // and loop, then turned back on for the next press.
            isEnabled = false
            fragment.activity?.onBackPressedDispatcher?.onBackPressed()
            isEnabled = true
        }
    }
}
