/*
 * Handles the answer from a call-confirmation dialog for a fixed phone number. The dialog is
 * dismissed in every case, and only an OK answer navigates to a phone event that carries the
 * number.
 */
package com.evrario.lib.support.websdk

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.common.dsl.Event2
import com.evrario.lib.common.dsl.navigate
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.lib.nxdesign.dialog.ConfirmResult

internal class CallConfirmListener(
    private val activity: FragmentActivity,
    private val phone: String
) : (DialogFragment, ConfirmResult) -> Unit {
    override fun invoke(dialogFragment: DialogFragment, enumConfirmResult: ConfirmResult) {
        // Dismissing while allowing state loss lets the dialog close even if the activity has
        // already saved its instance state.
        dialogFragment.dismissAllowingStateLoss()
        when (enumConfirmResult) {
            ConfirmResult.OkResult -> activity.wrapActivity().navigate(Event2.PhoneEvent(phone))
            ConfirmResult.CancelResult -> Unit
        }
    }
}
