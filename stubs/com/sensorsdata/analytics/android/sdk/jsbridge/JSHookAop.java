// Stand-in for the Sensors Analytics Android SDK (not served by any registry): the WebView hook that
// its build plugin puts around loadUrl. It loads the page as the plain call would.
package com.sensorsdata.analytics.android.sdk.jsbridge;

import android.webkit.WebView;

public class JSHookAop {
    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }
}
