/*
 * Exposes debug-time settings: whether the running app is debuggable, and the list of request
 * paths that make up the log black list.
 */
package com.evrario.network2

import android.content.pm.ApplicationInfo
import com.evrario.lib.app.BaseApplication
import java.util.Properties

object DebugConfig {

    /**
     * True only when the process is ready and the application's flags include the debuggable bit;
     * the value is computed once, when the object is first used.
     */
    val isDebuggable =
        BaseApplication.onProcessReady() && (BaseApplication.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun getBlackLogList(): List<String> {
        val list = arrayListOf(
            "/reaper/log/reap",
            "/fox/api/offlineuploadcheck"
        )
        try {
            Properties().apply {
                // A missing resource gives load a null stream, which throws; the catch then
                // returns only the two default paths.
                load(
                    NetworkHolder::class.java.getResourceAsStream("/assets/lib-network2.properties")
                )
            }.get("blackLogList").toString().let {
                // Values are split on commas and not trimmed, so "/a, /b" adds "/a" and " /b"
                // after the two defaults.
                it.split(",")
            }.let {
                list.addAll(it)
            }
        } catch (exception: Exception) {
            return list
        }
        return list
    }
}
