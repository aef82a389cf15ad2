/*
 * Two singleton results a confirm dialog reports: OK or cancel.
 */
package com.evrario.lib.nxdesign.dialog

sealed class ConfirmResult {
    object OkResult : ConfirmResult()
    object CancelResult : ConfirmResult()
}
