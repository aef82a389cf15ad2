/*
 * Shows the upgrade dialog inside its own activity and keeps it in step with download broadcasts.
 * Launcher.start puts an Upgrade into the intent, and onCreate reads it back and registers a
 * receiver for four download actions. onResume builds and shows the dialog once. Each broadcast
 * then changes the dialog's state until onDestroy unregisters the receiver. The dialog's callbacks
 * either start the download or dismiss the dialog and finish after the exit animation.
 */
package com.evrario.upgrade.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.evrario.upgrade.UpgradeResources
import com.evrario.upgrade.Upgrader
import com.evrario.upgrade.cache.UpgradeCache
import com.evrario.upgrade.check.ApkFileManager
import com.evrario.upgrade.network.model.Upgrade
import com.evrario.upgrade.ui.DownloadNotifier

class UpgradeActivity : AppCompatActivity() {

    companion object Launcher {

        fun start(context: Context, model: Upgrade) {
            val intent = Intent(context, UpgradeActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("DATA", model)
            intent.putExtras(bundle)
            // Callers may pass a non-activity context such as the application, and starting an
            // activity from one needs this flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private lateinit var upgrade: Upgrade
    private var dialog: UpgradeDialog? = null
    private var started: Boolean = false

    /**
     * The receiver goes through the nullable dialog, so a broadcast that comes before onResume has
     * built the dialog is ignored.
     */
    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "UPDATE_DOWNLOAD_PROGRESS" -> {
                    // If the progress extra is missing, the dialog shows 0.
                    val progress = intent.getIntExtra("DOWNLOAD_PROGRESS", 0)
                    dialog?.showDownloadProgress(progress)
                }

                "DOWNLOAD_FAIL" -> {
                    dialog?.showErrorState()
                }

                "DOWNLOAD_SUCCESS" -> {
                    dialog?.showInstallPrompt()
                }

                "DOWNLOAD_RETRY" -> {
                    // A retry resets the shown progress to 0 instead of keeping the last value.
                    dialog?.showDownloadProgress(0)
                }
            }
        }
    }

    /**
     * This handler is used only to delay finish() with postDelayed, and handleMessage adds nothing
     * beyond the base class.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // If the extra is missing, an empty Upgrade() is used so the lateinit field is always set.
        upgrade = intent.getParcelableExtra<Upgrade>("DATA") ?: Upgrade()

        val filter = IntentFilter()
        filter.addAction("UPDATE_DOWNLOAD_PROGRESS")
        filter.addAction("DOWNLOAD_FAIL")
        filter.addAction("DOWNLOAD_SUCCESS")
        filter.addAction("DOWNLOAD_RETRY")
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the whole life of the activity. From Android 13 it also says that only this app sends to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(receiver, filter)
    }

    override fun onResume() {
        super.onResume()

        // The flag stops a second dialog from being built or shown when the activity resumes after
        // a pause.
        if (started) return
        started = true

        showUpgradeDialog()
    }

    private fun showUpgradeDialog() {
        if (dialog == null) {
            // Both the update and later buttons start the download, while retry dismisses the
            // dialog and finishes.
            dialog = UpgradeDialog(
                context = this,
                upgrade = upgrade,
                onCancelCallback = ::cancel,
                onUpdateCallback = ::doDownload,
                onRetryCallback = ::doBackground,
                onLaterCallback = ::doDownload
            )
        }

        val info = UpgradeCache.instance.response?.data?.update_info
        // If an APK for the cached update info is already on disk, the install prompt is shown.
        // With no cached info, the update prompt is shown.
        if (info != null && ApkFileManager.instance.hasApkFile(info)) {
            dialog?.showInstallPrompt()
        } else {
            dialog?.showUpdatePrompt()
        }
        dialog?.show()
    }

    private fun cancel(dialog: Dialog) {
        // The notifier is reset before closing so a user's cancel clears its state.
        DownloadNotifier.reset()

        this.dialog?.dismiss()
        val animation = AnimationUtils.loadAnimation(this, UpgradeResources.anim.exit)
        // Waiting for the exit animation's duration lets the dismiss animation play before the
        // activity finishes.
        handler.postDelayed({
            finish()
        }, animation.duration)
    }

    private fun doDownload(dialog: Dialog) {
        // With goInstallAfterDownload set to true, the installer is asked to open once the
        // download finishes.
        Upgrader.startDownload(this, upgrade, goInstallAfterDownload = true)
    }

    private fun doBackground(dialog: Dialog) {
        this.dialog?.dismiss()
        val animation = AnimationUtils.loadAnimation(this, UpgradeResources.anim.exit)
        handler.postDelayed({
            finish()
        }, animation.duration)
    }

    private fun doInstall(dialog: Dialog) {
        val intent = Upgrader.createInstallIntent(this, upgrade)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()

        // This pairs with the registration in onCreate.
        unregisterReceiver(receiver)
    }
}
