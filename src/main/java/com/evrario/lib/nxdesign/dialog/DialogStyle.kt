package com.evrario.lib.nxdesign.dialog

/**
 * Button styles are fixed objects; only PrimaryStatus follows the theme color and needs
 * MonitorFiles initialized.
 */
sealed class DialogStyle {
    abstract fun color(): Int
    abstract fun isEnabled(): Boolean
    object PrimaryStatus: DialogStyle() {
        /**
         * Throws until MonitorFiles.initialize has been called with a nonzero theme color.
         */
        override fun color(): Int = MonitorFiles.getThemeColor()
        override fun isEnabled() = true
    }
    object NeutralStatus: DialogStyle() {
        override fun color(): Int = SessionInfo.ButtonColors.NEUTRAL

        override fun isEnabled(): Boolean = true
    }

    object CancelStatus: DialogStyle() {
        override fun color(): Int = SessionInfo.ButtonColors.CANCEL

        override fun isEnabled(): Boolean = true
    }

}
