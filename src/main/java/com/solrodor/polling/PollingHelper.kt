package com.solrodor.polling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock

/**
 * Keeps the polling callbacks by id and schedules each pass with AlarmManager. The alarm starts
 * PollingHelpForegroundService on Android O and later (it hands on to PollingService from the
 * foreground), PollingService itself before that; PollingService runs the callback and schedules
 * the next pass.
 */
object PollingHelper {

    private lateinit var context: Context

    private val callbacks = mutableMapOf<Int, PollingCallback>()

    fun init(context: Context) {
        // The application context is kept, so an Activity passed in is not held for the life of
        // the process.
        this.context = context.applicationContext
    }

    fun isInitialized() = this::context.isInitialized

    fun getCallback(id: Int): PollingCallback? = callbacks[id]

    /**
     * Runs callback once intervalMillis from now; a job started again under the same id replaces
     * the pending pass.
     */
    fun startPolling(id: Int, action: String, callback: PollingCallback, intervalMillis: Long) {
        // The callback is kept in memory only. getCallback returns null for an id not started in
        // this process, even when its alarm is still set.
        callbacks[id] = callback
        // From O a background app may not start a service, so the alarm goes through
        // getForegroundService, and that service has to call startForeground promptly.
        val foreground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        val intent = Intent(context, if (foreground) PollingHelpForegroundService::class.java else PollingService::class.java)
            .setAction(action)
            .putExtra("pollingID", id)
            .putExtra("intervalMillis", intervalMillis)
            .putExtra("from", "alarm")
        // FLAG_IMMUTABLE is required when targeting Android 12 and later. FLAG_UPDATE_CURRENT
        // writes the new extras into an existing matching PendingIntent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // The request code id plus the intent's action and target class identify the
        // PendingIntent, and extras do not. With the same id and action, set replaces the pending
        // alarm; a different action under the same id adds a second one. ELAPSED_REALTIME_WAKEUP
        // counts from boot through sleep and wakes the device, and set is inexact, so a pass may
        // come late.
        val operation = if (foreground) PendingIntent.getForegroundService(context, id, intent, flags)
        else PendingIntent.getService(context, id, intent, flags)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMillis, operation)
    }
}
