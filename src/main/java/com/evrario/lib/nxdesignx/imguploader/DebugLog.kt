/*
 * Gates logging behind one private companion flag: both helpers write through Log.e with the given
 * tag, and only while isEnabled() returns true.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.util.Log

class DebugLog {
    companion object {
        private var enable = false

        fun isEnabled() = enable

        fun logError(tag: String, message: String) {
            if (isEnabled()) {
                Log.e(tag, message)
            }
        }

        fun logMessage(tag: String, message: String) {
            if (isEnabled()) {
                Log.e(tag, message)
            }
        }
    }
}
