package com.evrario.lib.common.device.cuid

import android.content.Context
import java.util.UUID

/**
 * The device id: made once on first use and kept in the app's preferences.
 */
object CuidUtil {
    private const val PREFS = "device_cuid"
    private const val KEY = "cuid"

    @JvmStatic
    fun getCUID(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(KEY, it).apply()
        }
    }
}
