/*
 * Closed set of dialog configurations: none, or a color resource with an optional title; the
 * alternate variant defaults to transparent rather than white.
 */
package com.evrario.lib.base.ui.dialog

sealed class DialogConfig{
    object NoDialogConfig: DialogConfig()
    class DialogResIdConfig(
        val resId: Int = android.R.color.white): DialogConfig()
    class DialogTitleConfig(val resId: Int = android.R.color.white, val title: String = ""): DialogConfig()
    class DialogAltTitleConfig(val resId: Int = android.R.color.transparent, val title: String = ""): DialogConfig()
}
