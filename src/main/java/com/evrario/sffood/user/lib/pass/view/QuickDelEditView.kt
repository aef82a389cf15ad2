package com.evrario.sffood.user.lib.pass.view

/** The pass screens' name for the quick-delete edit text of lib_ui_view_quickdel_edittext. */
typealias QuickDelEditView = com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
