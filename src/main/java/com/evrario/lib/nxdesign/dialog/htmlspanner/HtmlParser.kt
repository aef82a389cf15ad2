package com.evrario.lib.nxdesign.dialog.htmlspanner

import androidx.core.text.HtmlCompat

/**
 * Turns HTML into styled text for the dialogs' title and content.
 */
class HtmlParser {
    fun parse(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
