/*
 * Describes an input-dialog button: label, DialogStyle, and an optional click delegate given the
 * input fragment and a String.
 */
package com.evrario.lib.nxdesign.dialog

import com.evrario.lib.nxdesign.dialog.dialogfragment.SFInputConfirmDialogFragment

data class DialogButton(
    val name: String,
    val btnStatus: DialogStyle,
    val btnClickDelegate: ((SFInputConfirmDialogFragment, String) -> Unit)?
) {
    override fun toString(): String =
        "ButtonInputWrapper(name=$name, btnStatus=$btnStatus, btnClickDelegate=$btnClickDelegate)"
}
