package com.evrario.lib.nxdesign.dialog

import androidx.fragment.app.DialogFragment

/**
 * A dialog builder: build() makes the configured dialog fragment.
 */
abstract class DialogBase {
    abstract fun build(): DialogFragment
}
