/*
 * Supplies a shared button handler that closes an input dialog and discards whatever text was
 * entered.
 */
package com.evrario.scan

import com.evrario.lib.nxdesign.dialog.dialogfragment.SFInputConfirmDialogFragment

internal object DismissInputDialog : (SFInputConfirmDialogFragment, String?) -> Unit {
    override fun invoke(dialog: SFInputConfirmDialogFragment, output: String?) {
        dialog.dismissAllowingStateLoss()
    }
}
