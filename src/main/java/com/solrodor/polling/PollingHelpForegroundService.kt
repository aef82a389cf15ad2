/*
 * Acts as a short-lived relay that starts PollingService and then stops itself. On each start it
 * rebuilds the incoming intent as one aimed at PollingService, copying the action, pollingID,
 * delayMillis and intervalMillis and marking the source as handler. When the action or the "from"
 * extra is missing, it sends a bare intent instead. On Android O and later it posts a notification
 * and enters the foreground before handing off.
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
 * Description : 应用辅助轮询前台服务
 *
 * 1、根据Android版本号判断是否需要开启前台服务
 * 2、服务中要有一个Notification，否则前台服务不会显示
 */
class PollingHelpForegroundService : Service() {
    companion object {
        const val TAG = "PollingHelpService"
        /**
         * startForeground rejects an ID of 0, so this must stay non-zero.
         */
        const val FOREGROUND_SERVICE_NOTIFICATION_ID = 1001
        const val FOREGROUND_SERVICE_CHANNEL_ID = "10001"
    }

    /**
     * 我们不需要通信，所以返回null即可
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()
    }

    /**
     * Replaced on every start command, so it holds only the most recent forwarded request.
     */
    lateinit var pollingIntent: Intent
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        // Extras are copied only when both the action and "from" are present; a missing pollingID
        // becomes -1 and missing delays become 0.
        if (null != intent && null != intent.action && null != intent.getStringExtra("from")){
            Log.d(TAG, "[action:"+intent.action+"] ["+"from:" + intent.getStringExtra("from") + "]")
            pollingIntent = Intent(this, PollingService::class.java).apply {
                action = intent.action
                putExtra("pollingID", intent.getIntExtra("pollingID", -1))
                putExtra("delayMillis", intent.getLongExtra("delayMillis", 0))
                putExtra("intervalMillis", intent.getLongExtra("intervalMillis", 0))
                // 标记请求来源为 handler
                putExtra("from", "handler")
            }

        }else {
            pollingIntent = Intent(this, PollingService::class.java)
        }
        // Creating the same channel ID again on later starts does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(FOREGROUND_SERVICE_CHANNEL_ID, "PollingHelp", NotificationManager.IMPORTANCE_HIGH)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            val intent = Notification.Builder(this, FOREGROUND_SERVICE_CHANNEL_ID)
                .setContentText("服务正在运行中")
                .build()
            startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, intent)
        }
        // The hand-off happens before stopSelf, so the polling work continues in PollingService
        // after this relay ends.
        startService(pollingIntent)
        stopSelf()
        return super.onStartCommand(intent, flags, startId)
    }
}
