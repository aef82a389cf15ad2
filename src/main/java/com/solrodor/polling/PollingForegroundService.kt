/*
 * Relays a polling request to PollingService. onStartCommand copies the action and the pollingID,
 * delayMillis and intervalMillis extras into a new PollingService intent marked from "handler". On
 * API 26+ it starts that intent as a foreground service and then stops itself. Each lifecycle
 * entry point posts a notification on channel "10001" and calls startForeground on API 26+, and
 * onDestroy removes it.
 */
package com.solrodor.polling

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

/**
 * ForegroundService for polling.
 */
class PollingForegroundService : Service() {
    /**
     * Reassigned on every onStartCommand before it is read; because it is lateinit, reading it
     * before the first call throws.
     */
    lateinit var mIntent: Intent

    /**
     * Display notification for foreground service and display under status bar.
     */
    private fun startForegroundNotification() {
        // Below API 26 no channel or notification is made and the service never enters the
        // foreground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel("10001", "PollingHelp", NotificationManager.IMPORTANCE_HIGH)
            val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            service.createNotificationChannel(channel)

            val notification = Notification.Builder(this, channel.id)
                    .setContentText("服务正在运行中")
                    .build()
            // Uses notification id 1001, the same id PollingService uses.
            startForeground(1001, notification)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
    }

    @SuppressLint("LongLogTag")
    override fun onDestroy() {
        super.onDestroy()
        Log.e("PollingForegroundService", "onDestroy")
        stopForeground(true)
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        startForegroundNotification()
    }

    /**
     * Forwards the polling request to [PollingService] and stops this service.
     */
    @SuppressLint("LongLogTag")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("PollingForegroundService", "onStartCommand")
        // Forwards the request only when both the action and "from" are present. Missing numeric
        // extras become pollingID -1 and 0 ms for both delays. Otherwise it sends a bare
        // PollingService intent, which that service handles by only posting its notification.
        mIntent = if (intent != null && intent.action != null && intent.getStringExtra("from") != null) {
            Log.d("PollingForegroundService", "[action:" + intent.action + "] [from:" + intent.getStringExtra("from")+"]")

            val callbackIntent = Intent(this, PollingService::class.java)
            callbackIntent.action = intent.action
            callbackIntent.putExtra("pollingID", intent.getIntExtra("pollingID", -1))
            callbackIntent.putExtra("delayMillis", intent.getLongExtra("delayMillis", 0))
            callbackIntent.putExtra("intervalMillis", intent.getLongExtra("intervalMillis", 0))
            // Replaces "from" so that PollingService's non-null "from" check passes.
            callbackIntent.putExtra("from", "handler")
            callbackIntent
        } else {
            Intent(this, PollingService::class.java)
        }

        startForegroundNotification()
        try {
            // trigger polling service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Below API 26 nothing is forwarded, and only stopSelf runs.
                startForegroundService(mIntent)
            }
            // Stops right after handing off, so this service lives only as long as one relay.
            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
