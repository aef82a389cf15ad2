/*
 * Forwards WebView console and title events to a BridgeAction. The exact console message
 * SFAppReady signals that the bridge is ready. Any other non-null message goes to
 * onInterceptConsole and is reported as handled. Titles are passed on with null mapped to an empty
 * string.
 */
package com.evrario.lib.support.websdk.client

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.evrario.lib.support.websdk.bridge.BridgeAction

open class SFWebChromeClient : WebChromeClient() {

    private lateinit var bridgeAction: BridgeAction

    /**
     * Must run before any console message or title arrives, because reading the unset lateinit
     * field throws.
     */
    fun updateBridgeAction(action: BridgeAction) {
        this.bridgeAction = action
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (consoleMessage?.message() != null) {
            if (consoleMessage.message() == "SFAppReady") {
                bridgeAction.onBridgeReady()
            } else {
                bridgeAction.onInterceptConsole(consoleMessage)
            }
            return true
        }
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        bridgeAction.onTitleReceived(title ?: "")
    }
}
