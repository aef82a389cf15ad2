@file:JvmName("WebFragmentArgsExtKt")

package com.evrario.lib.support.websdk.extension

import android.os.Bundle
import com.evrario.lib.support.websdk.WebFragment

/**
 * Sets a new argument Bundle, which replaces any earlier arguments. It holds the route URL, plugin
 * id, page name and the forced back-button flag. The same fragment is returned for chaining.
 */
internal fun <T : WebFragment> T.webFragmentArgs(pluginId: String, pageName: String, url: String, forceBackBtn: Boolean): T {
    return apply {
        val bundle = Bundle().apply {
            putString("ARG_ROUTER_URL", url)
            putString("ARG_ROUTER_PLUGIN_ID", pluginId)
            putString("ARG_ROUTER_PAGE_NAME", pageName)
            putBoolean("ARG_IS_FORCE_BACK_BTN", forceBackBtn)
        }
        arguments = bundle
    }
}
