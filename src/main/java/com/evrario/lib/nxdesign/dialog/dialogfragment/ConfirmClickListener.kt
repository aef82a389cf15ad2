/*
 * Runs the confirm callback when the fragment's confirm icon is clicked, passing the fragment and
 * its current input text, and then reports the click to analytics.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.view.View

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

internal class ConfirmClickListener(
    private val callback: ((fragment: SFInputConfirmDialogFragment, contract: String) -> Unit),
    private val fragment: SFInputConfirmDialogFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.invoke(fragment, fragment.inputView?.text.toString())
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
