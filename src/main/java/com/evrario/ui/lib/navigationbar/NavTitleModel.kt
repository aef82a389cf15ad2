/*
 * Holds an optional icon, text, text color and icon-tap callback for one navigation title.
 */
package com.evrario.ui.lib.navigationbar

data class NavTitleModel(val icon: Int? = null, val text: String? = null, val textColor: Int? = null, val iconCallBack: (() -> Unit)? = null)
