/*
 * Shared button handler that dismisses any dialog fragment, even after state is saved.
 */
package com.evrario.scan

import androidx.fragment.app.DialogFragment

internal object DismissPermissionDialog : (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
    }
}
