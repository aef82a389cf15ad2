package com.evrario.lib.support.websdk.utils

import android.util.Base64

/**
 * Base64 of a string's UTF-8 bytes; flags are android.util.Base64's.
 */
object Base64Utils {
    /**
     * DEFAULT wraps lines and ends with a newline; NO_WRAP gives a single line.
     */
    fun encode(text: String, flags: Int): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), flags)
}
