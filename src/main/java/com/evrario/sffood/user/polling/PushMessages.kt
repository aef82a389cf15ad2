package com.evrario.sffood.user.polling

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.evrario.lib.app.BaseApplication
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.pass.UserSession
import com.evrario.sfmixpush.managers.SFMixPushManager
import com.evrario.sfmixpush.modle.Message
import com.evrario.sfmixpush.receiver.JPushMessageReceiver
import com.solrodor.polling.PollingCallback
import com.solrodor.polling.PollingHelper

/**
 * The Application's polling for pushed messages: while a user is logged in, each pass fetches the
 * messages waiting for them and hands each to the push callback as a pass-through message.
 */
object PushMsgPolling : PollingCallback {
    private const val ID = 1
    private const val ACTION = "com.evrario.sffood.user.polling.GET_PUSH_MSG"
    /**
     * One polling pass a minute, under ID and ACTION.
     */
    private const val INTERVAL_MILLIS = 60_000L

    fun start(context: Context) {
        PollingHelper.init(context)
        PollingHelper.startPolling(ID, ACTION, this, INTERVAL_MILLIS)
    }

    override fun onPolling(id: Int, action: String) {
        // With no user logged in the pass ends here and no request is made.
        if (!UserSession.isLoggedIn()) return
        NetworkManager.getRecorder(BaseApplication.instance as Context)
            .execute(GetPushMsgTask.Parameters(), GetPushMsgTask::class.java) { task ->
                task.response?.data?.list?.forEach { SFMixPushManager.callback.onTextMessage(it.toMessage()) }
            }
    }

    private fun PushMsgModel.toMessage() = Message().also {
        it.title = msg?.title
        it.message = msg?.content
        it.sound = msg?.sound
        // A type that isn't a whole number gives a null ext type rather than throwing.
        it.ext = Message.ExtModel().apply { type = this@toMessage.type?.toIntOrNull() }
        it.mid = mid
    }
}

private const val PUSH_CHANNEL_ID = "push"

/**
 * Each notification takes the next id, so a new one never replaces an earlier one, and the id
 * doubles as the PendingIntent request code so every tap intent stays distinct.
 */
private var lastNotificationId = 0

/**
 * Shows a pushed message as a notification with its title and text. Tapping it hands the message to
 * JPushMessageReceiver as an opened notification, which passes it to PushCallback.onNotificationClick.
 */
fun Context.showPushNotification(message: Message) {
    val manager = NotificationManagerCompat.from(this)
    // Channels exist only from Android O; creating it again with the same id keeps a single
    // channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(NotificationChannel(PUSH_CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_HIGH))
    }
    val id = ++lastNotificationId
    // The tap reaches the app's own JPushMessageReceiver with the opened action and the message's
    // toString as content.
    val open = Intent(this, JPushMessageReceiver::class.java)
        .setAction(cn.jpush.android.service.JPushMessageReceiver.ACTION_NOTIFICATION_OPENED)
        .putExtra(cn.jpush.android.service.JPushMessageReceiver.EXTRA_CONTENT, message.toString())
    val notification = NotificationCompat.Builder(this, PUSH_CHANNEL_ID)
        .setSmallIcon(android.R.drawable.stat_notify_chat)
        .setContentTitle(message.title)
        .setContentText(message.message)
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getBroadcast(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        .build()
    manager.notify(id, notification)
}
