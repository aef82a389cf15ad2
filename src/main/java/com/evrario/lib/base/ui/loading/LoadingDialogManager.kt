/*
 * Counts loading requests for one activity. The shared loading dialog fragment is shown when the
 * count rises from zero, and dismissed when a dismiss brings the count back to zero or forces it
 * there. Show and dismiss post their work to the UI thread, so the count changes there in the
 * order the requests were posted.
 */
package com.evrario.lib.base.ui.loading

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.dialogfragment.SFLoadingDialogFragment

/**
 * Loading 样式的代理实现类，供实现了LoadingActivitySupport的Activity使用
 */
class LoadingDialogManager(private val support: FragmentActivity) {

    private var loadingDialog: SFLoadingDialogFragment

    private var loadingCount: Int = 0
        @Synchronized get
        @Synchronized set
    /**
     * @param support 需要实现LoadingActivitySupport接口
     */
    init {
        if (support !is LoadingActivitySupport) {
            throw Exception("support must implement LoadingSupport!")
        }
        // The dialog callback zeroes the count so that the next show displays the dialog again,
        // then hands control to the activity's getSupportActivity.
        loadingDialog = DialogBuilderFactory.createLoadingDialog { loadingCount = 0
            Log.e("loadingCount", loadingCount.toString())
            (support as LoadingActivitySupport).getSupportActivity()
        }
    }

    @Synchronized
    fun show() {
        support.runOnUiThread {
            Log.e("loadingCount", loadingCount.toString())
            synchronized(loadingCount) {
                if (loadingCount == 0) {
                    loadingDialog.showInActivity(support)
                }
                loadingCount++
            }
        }
    }

    @Synchronized
    fun dismiss(force: Boolean) {
        support.runOnUiThread {
            Log.e("dismiss", loadingCount.toString())
            synchronized(loadingCount) {
                if (loadingCount > 0) {
                    // Example: three shows leave 3; a plain dismiss leaves 2 and the dialog stays,
                    // while a forced dismiss sets 0 and dismisses it.
                    if (force) loadingCount = 0 else loadingCount--
                    if (loadingCount <= 0) {
                        loadingCount = 0
                        Log.e("loadingCount", loadingCount.toString())
                        loadingDialog.dismissAllowingStateLoss()
                    }
                }
            }
        }
    }
}
