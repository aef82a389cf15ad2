/*
 * Shows an update prompt in its own activity and reports the user's choice through a callback held
 * in the companion object. startActivity stores the callback and then launches the activity.
 * onCreate shows the non-cancelable force dialog when the warn extra is 1 and the cancelable
 * restart dialog otherwise. Dismissing either dialog finishes the activity.
 */
package com.evrario.lib.support.websdk

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * 浮层Activity，用于更新重启弹窗
 */

class DialogActivity : AppCompatActivity() {

    companion object {
        /**
         * The callback is static, so it outlives the activity, and a second startActivity call
         * replaces the first caller's callback.
         */
        private var callback: ((isRestart: Boolean) -> Unit)? = null
        fun startActivity(context: Context, warn: Int, content: String, callback: (isRestart: Boolean) -> Unit) {
            this.callback = callback
            val intent = Intent(context, DialogActivity::class.java)
            // This flag lets the activity start even when the given context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("warn", warn)
            intent.putExtra("content", content)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val warn: Int = intent.getIntExtra("warn", 0)
        // A missing warn extra reads as 0, which leads to the restart dialog.
        if (warn == 1) {
            showForceDialog()
        } else {
            showRestartDialog()
        }
    }

    private fun showRestartDialog() {
        AlertDialog.Builder(this).apply {
            setTitle("有更新下载完成，是否立即更新")
            setMessage(intent.getStringExtra("content"))
            setPositiveButton("确定") { dialog, which ->
                callback?.invoke(true)
                dialog.dismiss()

            }
            setNegativeButton("取消") { dialog, which ->
                callback?.invoke(false)
                dialog.dismiss()
            }
            setOnDismissListener {
                finish()
            }
        }.create().apply {
            // Backing out dismisses the dialog without invoking the callback, so the caller gets
            // no answer in that case.
            setCancelable(true)
            show()
        }
    }

    private fun showForceDialog() {
        AlertDialog.Builder(this).apply {
            setTitle("有更新下载完成，请立即更新")
            setMessage(intent.getStringExtra("content"))
            setPositiveButton("确定") { dialog, which ->
                callback?.invoke(true)
                dialog.dismiss()

            }
            setOnDismissListener {
                finish()
            }
        }.create().apply {
            // Back cannot close this dialog, which leaves the positive button, reporting true, as
            // the user's way out.
            setCancelable(false)
            show()
        }
    }

}
