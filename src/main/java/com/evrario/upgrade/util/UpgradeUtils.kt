/*
 * Small helpers for the upgrade library: dp to pixel conversion and a check of whether this
 * process is in the foreground.
 */
package com.evrario.upgrade.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.evrario.upgrade.Upgrader

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 28 px.
 */
fun Context.dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** Whether this app's process is the one in the foreground. */
fun isAppInForeground(): Boolean {
    val activityManager = Upgrader.application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return activityManager.runningAppProcesses?.any {
        it.pid == Process.myPid() && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    } ?: false
}
