/*
 * When run, shows the soft keyboard for one view; requestInputFocus posts it with a 200 ms delay.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment

import android.view.View
import android.view.inputmethod.InputMethodManager

internal class ShowKeyboardRunnable(private val manager: InputMethodManager, private val view: View) : Runnable {
    override fun run() {
        manager.showSoftInput(view, 0)
    }
}
