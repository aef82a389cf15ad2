/*
 * Runs the callback for a polling round. onCreate refuses to start unless PollingHelper is
 * initialized. Each start command that carries an action and "from" looks up the callback by
 * pollingID and calls onPolling. It then hands the same id, action, callback and interval back to
 * PollingHelper.startPolling. On API 26+ it stays in the foreground with a silent notification on
 * channel "50082".
 */
package com.solrodor.polling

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
 * Service to trigger polling operation and polling callback will be executed in this service.
 */
class PollingService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Throwing here crashes service creation, so PollingHelper must be initialized before any
        // polling intent arrives.
        if (!PollingHelper.isInitialized()) {
            throw RuntimeException("Please init PollingHelper in your application first")
        }

        Log.e("MyPollingService", "onCreate")
        startForegroundNotification()
    }

    /**
     * Display notification for foreground service and display under status bar.
     */
    private fun startForegroundNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel("50082", "PollingHelp", NotificationManager.IMPORTANCE_HIGH)
            val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A null sound keeps the high-importance channel silent; channel settings apply only
            // when the channel is first created.
            channel.setSound(null, null)
            service.createNotificationChannel(channel)

            val notification = Notification.Builder(this, channel.id)
                    .setContentText("服务正在运行中")
                    .build()
            startForeground(1001, notification)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true)
        }
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        Log.d("MyPollingService", "onStart")
        startForegroundNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("MyPollingService", "onStartCommand")
        if (intent != null && intent.action != null && intent.getStringExtra("from") != null) {
            Log.d("MyPollingService", "[action:" + intent.action + "] [from:" + intent.getStringExtra("from")+"]")

            // A missing id reads as -1; if no callback is registered for it, the let block is
            // skipped and no further polling is requested.
            val pollingCallback = PollingHelper.getCallback(intent.getIntExtra("pollingID", -1))

            pollingCallback?.let {
                it.onPolling(intent.getIntExtra("pollingID", -1), intent.action)

                // trigger next polling
                PollingHelper.startPolling(
                    intent.getIntExtra("pollingID", -1),
                    intent.action ?: "",
                    it,
                    intent.getLongExtra(
                        "intervalMillis",
                        60000L
                    )
                )
            }
        }

        // Reasserts the foreground notification for every start command, whether or not a callback
        // ran.
        startForegroundNotification()

        return super.onStartCommand(intent, flags, startId)
    }
}
