/*
 * Shows a dialog that cannot be cancelled and has one button. That button runs the logout callback
 * handed to navigate, then closes the activity. The callback lives in a companion field shared by
 * every instance, so navigate must store it before the activity starts. The field is cleared after
 * it runs, so it fires at most once for each navigate.
 */
package com.fx.lib.host.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class FXHostTipActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage("紧急修复漏洞，需重新登录，为您带来不便，感谢理解与支持")
            .setPositiveButton("去登录") { dialog, _ ->
                dialog.dismiss()
                onClickLogout?.let { it() }
                onClickLogout = null
                finish()
            }
            .show()
    }

    companion object {
        private var onClickLogout: (() -> Unit)? = null
        fun navigate(context: Context, onClickLogout: () -> Unit) {
            // The callback reaches the activity through this shared field and not the Intent. A
            // second navigate before the click replaces the first callback.
            FXHostTipActivity.onClickLogout = onClickLogout
            val intent = Intent(context, FXHostTipActivity::class.java)
            // Android requires NEW_TASK when startActivity is called from a context that is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
