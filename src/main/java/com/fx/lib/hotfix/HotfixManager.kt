/*
 * Thin entry point to the Sophix patch library. loadNewPatch asks Sophix to query for a new patch
 * and load it. showTip opens the patch prompt on the main thread.
 */
package com.fx.lib.hotfix

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fx.lib.hotfix.ui.FXHotfixTipActivity
import com.taobao.sophix.SophixManager

object HotfixManager {
    fun showTip(context: Context, version: String) {
        // Posting to the main looper lets callers on any thread start the prompt activity.
        Handler(Looper.getMainLooper()).post {
            postShowTip(context, version)
        }
    }

    private fun postShowTip(context: Context, version: String) {
        FXHotfixTipActivity.launch(context, version)
    }

    fun loadNewPatch() {
        SophixManager.getInstance().queryAndLoadNewPatch()
    }
}
