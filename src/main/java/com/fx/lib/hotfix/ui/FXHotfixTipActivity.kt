/*
 * Shows a patch prompt that cannot be cancelled, with the version read from the launch Intent
 * under "VersionKey". The positive button ends the process through Sophix so the patch applies on
 * the next start. The negative button only closes the activity.
 */
package com.fx.lib.hotfix.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.taobao.sophix.SophixManager

class FXHotfixTipActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra leaves the version blank in the message instead of failing.
        val version = intent.extras?.getString("VersionKey") ?: ""
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage("发现补丁：$version\n\n修复已知问题\n\n重启App即可生效")
            .setPositiveButton("立即重启") { dialog, _ ->
                dialog.dismiss()
                // No finish call follows because the process itself is being ended.
                SophixManager.getInstance().killProcessSafely()
            }
            .setNegativeButton("稍后处理") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .show()
    }

    companion object Launcher {
        fun launch(context: Context, version: String) {
            val intent = Intent(context, FXHotfixTipActivity::class.java)
            val bundle = Bundle()
            // The key must match the one onCreate reads.
            bundle.putString("VersionKey", version)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
