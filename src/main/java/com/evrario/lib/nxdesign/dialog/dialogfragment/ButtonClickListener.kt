/*
 * Handles a click on one dialog button: it runs that button's delegate with the fragment and its
 * current input text, or dismisses the dialog when there is no delegate, and then reports the
 * click to analytics.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.app.Dialog
import android.view.View

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.nxdesign.dialog.DialogButton

internal class ButtonClickListener(
    private val button: DialogButton,
    private val fragment: SFInputConfirmDialogFragment,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val cb = button.btnClickDelegate
        if (cb != null) {
            cb.invoke(fragment, fragment.inputView?.text.toString())
        } else {
            dialog.dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
