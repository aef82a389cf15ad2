/*
 * Carries a web screen's url and title between navigation destinations. toBundle writes both
 * values under the keys "url" and "title", and fromBundle reads a Bundle of that shape back, so a
 * Bundle made by toBundle turns into an equal WebFragmentArgs.
 */
package com.evrario.sffood.user.lib.pass.webview

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Both arguments are required non-null strings.
 */
data class WebFragmentArgs(
    val url: String,
    val title: String
) : NavArgs {

    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("url", this.url)
        __result.putString("title", this.title)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebFragmentArgs {
            bundle.classLoader = WebFragmentArgs::class.java.classLoader
            // Both keys are checked the same way. A missing key and a key holding null each throw
            // IllegalArgumentException, with different messages, so a returned object never lacks
            // a value.
            val __url: String?
            if (bundle.containsKey("url")) {
                __url = bundle.getString("url")
                if (__url == null) {
                    throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            val __title: String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            return WebFragmentArgs(__url, __title)
        }
    }
}
