package com.evrario.lib.support.websdk.utils

internal object LogUtil {

    /**
     * Intentionally a no-op, so callers may log freely.
     */
    fun log(tag: String, message: String) {
        // Logging is disabled; messages are discarded.
    }
}
