/*
 * Describes a message-dialog button: label, DialogStyle, and an optional click delegate given a
 * DialogFragment.
 */
package com.evrario.lib.nxdesign.dialog

import androidx.fragment.app.DialogFragment

data class DialogFragmentButton(
    val name: String,
    val btnStatus: DialogStyle,
    val btnClickDelegate: ((DialogFragment) -> Unit)?
) {
    override fun toString(): String =
        "ButtonMessageWrapper(name=$name, btnStatus=$btnStatus, btnClickDelegate=$btnClickDelegate)"
}
