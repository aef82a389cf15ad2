package com.evrario.lib.base.ui.dialog

interface DialogProvider {
    /**
     * Unless overridden, dialogs get a white background with an empty title.
     */
    fun createDefaultConfig(): DialogConfig {
        return DialogConfig.DialogTitleConfig()
    }
}
