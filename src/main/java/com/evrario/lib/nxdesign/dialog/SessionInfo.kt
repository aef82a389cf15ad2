package com.evrario.lib.nxdesign.dialog

/**
 * Resource ids the dialogs read under their own names, pointing at R.
 */
object SessionInfo {
    object layout {
        val loading_dialog = R.layout.loading_dialog
    }

    object id {
        val loading_root = R.id.loading_root
        val loading_progress_view = R.id.loading_progress_view
    }

    object style {
        val loading_dialog = R.style.loading_dialog
    }

    /**
     * Button text colours (colour resources) of DialogStyle.NeutralStatus and CancelStatus.
     */
    object ButtonColors {
        val NEUTRAL = R.color.dialog_button_neutral
        val CANCEL = R.color.dialog_button_cancel
    }
}
