/*
 * Shows the upgrade prompt and posts the download-progress notification for the upgrade flow.
 * initialize must run first, because it assigns the lateinit manager and builder that
 * updateNotification uses. checkUpgrade limits automatic prompts by a minimum interval and by
 * whether the app is in the foreground, and opens UpgradeActivity only when a cached response
 * carries update_info. updateNotification changes one shared builder, so values set by earlier
 * calls carry over, and it always reposts under the same id.
 */
package com.evrario.upgrade.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.evrario.upgrade.UpgradeResources
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.ui.dialog.UpgradeActivity
import com.evrario.upgrade.util.TimeSync
import com.evrario.upgrade.util.isAppInForeground

internal object DownloadNotifier {
    private lateinit var notificationManagerCompat: NotificationManager
    private lateinit var mBuilder: NotificationCompat.Builder

    private var lastShownTime: Long = 0  // 最后弹窗的时间
    private var minIntervalMillis: Long = -1  // 两次弹窗的最小间隔

    private fun markShown(time: Long) { lastShownTime = TimeSync.currentTime }

    /**
     * With minIntervalMillis still at its default of -1 before initialize, any non-negative
     * elapsed time passes this check.
     */
    private fun isIntervalElapsed(): Boolean = (TimeSync.currentTime - lastShownTime) >= minIntervalMillis

    val config = Upgrader.UIOptions(UpgradeResources.ColorRes.primary,
        UpgradeResources.ColorRes.secondary,
        UpgradeResources.ColorRes.primary,
        UpgradeResources.ColorRes.secondary,
    )

    /**
     * The builder's channel id "DownloadService" matches the channel that updateNotification
     * creates, and the bar starts at 0 of 100.
     */
    fun initialize(minIntervalMillis: Long) {
        this.minIntervalMillis = minIntervalMillis
        // 获取Notification管理器
        notificationManagerCompat = Upgrader.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 创建一个Notification的Builder
        mBuilder = NotificationCompat.Builder(Upgrader.application, "DownloadService")
            .setSmallIcon(Upgrader.application.applicationInfo.icon)
            .setContentTitle(Upgrader.application.getString(UpgradeResources.StringIds.notificationTitle))
            .setProgress(100, 0, false)
    }

    fun reset() {
    }

    fun checkUpgrade(force: Boolean = false, manual: Boolean = false) {
        // A forced or manual check skips both the interval and foreground checks, but it still
        // needs cached update info. Example: with an interval of 60000 and the last prompt at 0,
        // an automatic check at 30000 returns and one at 60000 goes on.
        if (force.not() && manual.not()) {
            if (isIntervalElapsed().not()) {
                // 避免两次弹窗间隔太短
                return
            }
            if (isAppInForeground().not()) {
                return
            }
        }
        // Returning here, before markShown, means a missing response does not restart the
        // interval.
        val upgradeInfo = Upgrader.cachedResponse?.data?.update_info ?: return
        markShown(TimeSync.currentTime)

        UpgradeActivity.start(Upgrader.application, upgradeInfo)
    }

    /**
     * A progress of -1 leaves the bar as it was and only changes the title. Any other value sets
     * the bar out of 100.
     */
    fun updateNotification(progress: Int = -1, titleText: String, contentText: String? = null, intent: PendingIntent? = null) {
        // 更新Notification的进度
        when(progress) {
            -1 -> {
                mBuilder.setContentTitle(titleText)
            }
            else -> {
                mBuilder.setProgress(100, progress, false)?.setContentTitle(titleText)
            }
        }
        // A null text or intent keeps whatever an earlier call put on the shared builder.
        contentText?.apply { mBuilder.setContentText(this) }
        intent?.apply { mBuilder.setContentIntent(this) }
        // On API 26 and later a notification needs an existing channel, so the channel is created
        // before notify. It uses the builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("DownloadService", "UIProxy", NotificationManager.IMPORTANCE_LOW)
            notificationManagerCompat.createNotificationChannel(notificationChannel)
        }
        // The fixed id 1 makes each call replace the same notification rather than add a new one.
        notificationManagerCompat.notify(1, mBuilder.build())
    }
}
