/*
 * An interface of overridable defaults: getNavState returns getDialogConfig, which returns the
 * titled config from createDefaultConfig, and the view-cache hooks do nothing.
 */
package com.evrario.lib.base.ui.dialog

import android.view.View

interface DialogProvider {
    fun createDefaultConfig(): DialogConfig {
        return DialogConfig.DialogTitleConfig()
    }

    /** The screen's status bar and title bar mode. */
    fun getDialogConfig(): DialogConfig = createDefaultConfig()

    fun getNavState(): DialogConfig = getDialogConfig()

    fun getCachedView(id: Int): View? = null

    fun clearViewCache() {
    }
}
