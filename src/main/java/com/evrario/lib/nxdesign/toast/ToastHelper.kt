package com.evrario.lib.nxdesign.toast

/**
 * Shorthand for NXToast.show.
 */
object ToastHelper {
    fun show(text: String) = NXToast.show(text)
}
