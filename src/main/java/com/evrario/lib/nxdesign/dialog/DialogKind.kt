/*
 * Sealed kind with an integer code; DefaultKind's code is 6.
 */
package com.evrario.lib.nxdesign.dialog

sealed class DialogKind {
    abstract fun code(): Int

    object DefaultKind : DialogKind() {
        override fun code() = 6
    }
}
