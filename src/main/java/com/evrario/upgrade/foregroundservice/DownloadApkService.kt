/*
 * Runs each APK download as a started foreground service. onStartCommand enters the foreground
 * first, then stops on incomplete extras, finishes at once when the version's APK is already on
 * disk, or starts DownloadTask. The task's callbacks lead either to onDownloaded or to the failure
 * branch, and both end in stop. The downloading and lastFailed flags live in the companion, so
 * they outlast one service instance and span every start in the process. After a failure, the next
 * download announces DOWNLOAD_RETRY instead of progress 0.
 */
package com.evrario.upgrade.foregroundservice

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evrario.upgrade.R
import com.evrario.upgrade.UpgradeResources
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.check.ApkFileManager
import com.evrario.upgrade.network.download.DownloadTask
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.ui.DownloadNotifier
import java.io.File
import java.io.IOException

/**
 * Downloads an upgrade's APK in the foreground: runs DownloadTask into the temp file, keeps the
 * DownloadNotifier notification up to date and tells UpgradeActivity by broadcast
 * (UPDATE_DOWNLOAD_PROGRESS with DOWNLOAD_PROGRESS, DOWNLOAD_SUCCESS, DOWNLOAD_FAIL, DOWNLOAD_RETRY).
 * The finished file becomes ApkFileManager's APK for that version; a version already downloaded is
 * not fetched again.
 */
class DownloadApkService : Service() {

    /**
     * The last progress reported, reset to -1 for each download so that the first 0 still gets
     * through.
     */
    private var lastProgress = -1

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val title = getString(UpgradeResources.StringIds.notificationTitle)
        DownloadNotifier.updateNotification(0, title)
        // Every path enters the foreground before it can return, as a service started with
        // startForegroundService must.
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(title)
            .setProgress(100, 0, false)
            .build())
        val upgrade = intent?.getParcelableExtra<Upgrade>(EXTRA_UPGRADE)
        val url = intent?.getStringExtra(EXTRA_URL)
        val dir = intent?.getStringExtra(EXTRA_DIR)
        val tempName = intent?.getStringExtra(EXTRA_TEMP_NAME)
        val goInstall = intent?.getBooleanExtra(EXTRA_GO_INSTALL, false) ?: false
        // A start that arrives while a download runs is dropped, along with its extras and
        // goInstall flag.
        if (downloading) return START_NOT_STICKY
        if (upgrade == null || url == null || dir == null || tempName == null) {
            stop()
            return START_NOT_STICKY
        }
        // Counts only when the APK is a nonempty file; the service then skips the network and
        // reports success straight away.
        if (ApkFileManager.instance.hasApkFile(upgrade)) {
            onDownloaded(upgrade, goInstall)
            return START_NOT_STICKY
        }
        download(upgrade, url, File(dir, tempName), goInstall, title)
        return START_NOT_STICKY
    }

    private fun download(upgrade: Upgrade, url: String, tempFile: File, goInstall: Boolean, title: String) {
        // Read before it is cleared: true only when the previous download in this process failed.
        val retry = lastFailed
        downloading = true
        lastFailed = false
        lastProgress = -1
        tempFile.parentFile?.mkdirs()
        // Always a fresh file.
        tempFile.delete()
        // A retry sends DOWNLOAD_RETRY alone; a first try sends UPDATE_DOWNLOAD_PROGRESS with
        // DOWNLOAD_PROGRESS 0.
        broadcast(if (retry) Intent(DOWNLOAD_RETRY) else Intent(UPDATE_DOWNLOAD_PROGRESS).putExtra(DOWNLOAD_PROGRESS, 0))
        DownloadTask(url, tempFile, object : DownloadTask.DownloadListener {
            override fun onProgress(progress: Int) {
                // Repeated values skip both the notification and the broadcast, so reports of 5,
                // 5, 6 update only twice.
                if (progress == lastProgress) return
                lastProgress = progress
                DownloadNotifier.updateNotification(progress, title, "$progress%")
                broadcast(Intent(UPDATE_DOWNLOAD_PROGRESS).putExtra(DOWNLOAD_PROGRESS, progress))
            }

            override fun onComplete() {
                val apkFile = ApkFileManager.instance.apkFileFor(upgrade)
                // An old file at the target is deleted before renaming. A missing version, a
                // failed delete or a failed rename each go to onFailure with the download_failed
                // text, so downloading stays true until that branch clears it.
                if (apkFile == null || (apkFile.exists() && !apkFile.delete()) || !tempFile.renameTo(apkFile)) {
                    onFailure(IOException(getString(R.string.download_failed)))
                    return
                }
                downloading = false
                onDownloaded(upgrade, goInstall)
            }

            override fun onFailure(e: Exception) {
                // Clears downloading and sets lastFailed, then deletes the temp file so no partial
                // download is left behind.
                downloading = false
                lastFailed = true
                tempFile.delete()
                DownloadNotifier.updateNotification(-1, getString(R.string.download_failed), e.message)
                broadcast(Intent(DOWNLOAD_FAIL))
                stop()
            }
        }).execute()
    }

    private fun onDownloaded(upgrade: Upgrade, goInstall: Boolean) {
        val installIntent = Upgrader.createInstallIntent(this, upgrade)
        // FLAG_IMMUTABLE exists from API 23, so older devices use no extra flag.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
        // 0.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        DownloadNotifier.updateNotification(100, getString(R.string.upgrade_download_complete),
            intent = PendingIntent.getActivity(this, 0, installIntent, flags or PendingIntent.FLAG_UPDATE_CURRENT))
        broadcast(Intent(DOWNLOAD_SUCCESS))
        if (goInstall) startActivity(installIntent)
        stop()
    }

    private fun broadcast(intent: Intent) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(intent.setPackage(packageName))
    }

    /** Leaves the foreground keeping the last notification, and ends the service. */
    private fun stop() {
        stopForeground(false)
        stopSelf()
    }

    companion object {
        const val UPDATE_DOWNLOAD_PROGRESS = "UPDATE_DOWNLOAD_PROGRESS"
        const val DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS"
        const val DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS"
        const val DOWNLOAD_FAIL = "DOWNLOAD_FAIL"
        const val DOWNLOAD_RETRY = "DOWNLOAD_RETRY"

        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "DownloadService"
        private const val EXTRA_UPGRADE = "upgrade"
        private const val EXTRA_URL = "url"
        private const val EXTRA_DIR = "dir"
        private const val EXTRA_TEMP_NAME = "tempName"
        private const val EXTRA_GO_INSTALL = "goInstall"

        /**
         * Volatile so that isDownloading sees the latest value from any thread.
         */
        @Volatile
        private var downloading = false
        private var lastFailed = false

        fun isDownloading(): Boolean = downloading

        /**
         * The directory travels as an absolute path string; the service joins it with tempFileName
         * to get the file DownloadTask writes.
         */
        fun startDownloadService(context: Context, upgrade: Upgrade, url: String, downloadDir: File,
                                 tempFileName: String, goInstallAfterDownload: Boolean) {
            val intent = Intent(context, DownloadApkService::class.java)
                .putExtra(EXTRA_UPGRADE, upgrade)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_DIR, downloadDir.absolutePath)
                .putExtra(EXTRA_TEMP_NAME, tempFileName)
                .putExtra(EXTRA_GO_INSTALL, goInstallAfterDownload)
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
