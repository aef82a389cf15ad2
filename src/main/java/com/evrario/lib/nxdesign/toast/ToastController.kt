package com.evrario.lib.nxdesign.toast

import android.app.Activity
import android.widget.Toast

/**
 * One toast on screen. Bound to an activity, it is cancelled when that activity pauses or is
 * destroyed (ToastActivityBinder).
 */
class ToastController internal constructor(private val toast: Toast, activity: Activity?) {
    private val binder = activity?.let { ToastActivityBinder(it) }

    fun show() {
        binder?.attachImpl(this)
        toast.show()
    }

    fun cancel() {
        binder?.detachImpl()
        toast.cancel()
    }
}
