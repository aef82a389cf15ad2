/*
 * Singleton meant for page JavaScript. callNative forwards each message to delegate and drops it
 * when no delegate is set.
 */
package com.evrario.lib.support.websdk.bridge

import android.webkit.JavascriptInterface

internal object HybridAPI {

    var delegate: ((message: String) -> Unit)? = null

    @JavascriptInterface
    fun callNative(message: String) {
        delegate?.invoke(message)
    }

}
