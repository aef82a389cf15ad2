/*
 * Sends verbose, debug, warning and error messages to Android's Log under one fixed tag, but only
 * while isDebug is true; otherwise every call does nothing.
 */
package com.evrario.sfmixpush.utils

import android.util.Log

object Logger {
    private const val TAG = "Logger"
    var isDebug = false

    fun v(message: String) {
        if (isDebug) {
            Log.v(TAG, message)
        }
    }

    fun d(message: String) {
        if (isDebug) {
            Log.d(TAG, message)
        }
    }

    fun w(message: String) {
        if (isDebug) {
            Log.w(TAG, message)
        }
    }

    @JvmStatic
    fun e(message: String) {
        if (isDebug) {
            Log.e(TAG, message)
        }
    }
}
