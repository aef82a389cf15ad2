package com.evrario.lib.nxdesign.dialog

/**
 * Button styles are fixed objects. color() is the text colour itself (@ColorInt), not a resource
 * id; every style reads it through DialogBuilderFactory, so it needs DialogBuilderFactory
 * initialized.
 */
sealed class DialogStyle {
    abstract fun color(): Int
    abstract fun isEnabled(): Boolean

    /**
     * Styles whose button text is drawn bold.
     */
    sealed class BoldStyle: DialogStyle()

    object PrimaryStatus: BoldStyle() {
        /**
         * Throws until DialogBuilderFactory.initialize has been called with a nonzero theme color.
         */
        override fun color(): Int = DialogBuilderFactory.getThemeColor()
        override fun isEnabled() = true
    }
    object NeutralStatus: DialogStyle() {
        override fun color(): Int = DialogBuilderFactory.colorOf(SessionInfo.ButtonColors.NEUTRAL)

        override fun isEnabled(): Boolean = true
    }

    object CancelStatus: DialogStyle() {
        override fun color(): Int = DialogBuilderFactory.colorOf(SessionInfo.ButtonColors.CANCEL)

        override fun isEnabled(): Boolean = true
    }

    // Other names the callers use for the same three styles. Getters, not stored values: a
    // style object first touched before DialogStyle would otherwise be stored here as null.
    companion object {
        val PRIMARY get() = PrimaryStatus
        val PrimaryStyle get() = PrimaryStatus
        val Confirm get() = PrimaryStatus
        val Normal get() = NeutralStatus
        val Cancel get() = CancelStatus
        val CancelStyle get() = CancelStatus
    }
}
