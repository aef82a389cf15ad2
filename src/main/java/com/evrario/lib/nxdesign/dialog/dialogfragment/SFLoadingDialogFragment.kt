/*
 * A loading dialog that cannot be cancelled. showInActivity records the host activity and adds the
 * fragment under its class name as tag. Every dismiss goes through dismissAllowingStateLoss, which
 * removes the fragment only if the host's manager holds this instance under that tag, and then
 * clears the host. The progress view animates while the dialog is shown and stops on dismiss.
 * Lifecycle and visibility events are passed on to FragmentTrackHelper.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.SessionInfo
import com.evrario.lib_ui_view_loadingprogress.LoadingProgressView

class SFLoadingDialogFragment : DialogFragment() {

    /**
     * Set by showInActivity and cleared on dismiss; while it is null, dismissAllowingStateLoss
     * does nothing.
     */
    private var hostActivity: FragmentActivity? = null

    private var cancelCallback: (() -> Unit)? = null

    private var progressView: LoadingProgressView? = null

    fun setCancelCallback(callback: (() -> Unit)?) {
        this.cancelCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored loader has no host to dismiss it (the recreated activity's manager holds a new
        // one), so it removes itself instead of staying on screen.
        if (savedInstanceState != null) {
            showsDialog = false
            // Calls the base method directly, because the override below would find no host and
            // skip the dismiss.
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dv = View.inflate(context, SessionInfo.layout.loading_dialog, null)
        val rootLayout = dv.findViewById<LinearLayout>(SessionInfo.id.loading_root)
        val lpv = dv.findViewById<LoadingProgressView>(SessionInfo.id.loading_progress_view)
        // Kept so onDismiss can stop the animation on this view.
        progressView = lpv
        val dialog = Dialog(context, SessionInfo.style.loading_dialog)
        // Neither the back key nor a tap outside closes the loader.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The progress animation runs only while the dialog is on screen; it stops in onDismiss,
        // because DialogFragment replaces the dialog's own OnDismiss listener.
        dialog.setOnShowListener {
            lpv?.setShow(true)
        }
        // The content is a fixed 140 by 140 dp square.
        dialog.setContentView(
            rootLayout,
            LinearLayout.LayoutParams(DialogBuilderFactory.dpToPx(140.0f), DialogBuilderFactory.dpToPx(140.0f))
        )
        return dialog
    }

    fun showInActivity(hostedActivity: FragmentActivity) {
        this.hostActivity = hostedActivity
        // Skips showing when this instance is already added, the activity is finishing, or state
        // is saved, since committing after a save throws. The host is recorded even when showing
        // is skipped.
        if (hostedActivity.supportFragmentManager?.findFragmentByTag(this.javaClass.name) == this || hostedActivity.isFinishing || hostedActivity.supportFragmentManager?.isStateSaved == true) {
            Log.e("loadingD", "frag === this")
            return
        } else {
            Log.e("loadingD", "show()")
            // The class-name tag is what dismissAllowingStateLoss looks up.
            show(hostedActivity.supportFragmentManager.beginTransaction(), this.javaClass.name)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        progressView?.setShow(false)
        super.onDismiss(dialog)
    }

    override fun onCancel(dialog: DialogInterface) {
        cancelCallback?.invoke()
        super.onCancel(dialog)
    }

    override fun dismiss() {
        // Routed through the state-loss path so dismissing after onSaveInstanceState does not
        // throw.
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // The lookup runs before the host is cleared, so a second call finds no manager and does
        // nothing.
        val frag = hostActivity?.supportFragmentManager?.findFragmentByTag(this.javaClass.name)
        this.hostActivity = null
        if (frag == this) super.dismissAllowingStateLoss()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forwards each lifecycle or visibility change to the tracking helper after the base
        // handling.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
