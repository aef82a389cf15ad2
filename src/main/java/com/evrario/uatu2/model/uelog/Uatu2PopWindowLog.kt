/*
 * Renders a pop-window display as a show record with the page, window id and texts.
 */
package com.evrario.uatu2.model.uelog

import com.evrario.uatu2.helper.toSBC

internal data class Uatu2PopWindowLog(val pageId: String, val popWindowId: String, val textArray: ArrayList<String>) : Uatu2UELog() {
    override fun toString(): String {
        val content = textArray.map {
            // Cuts each text to 16 characters, then joins the texts with a full-width colon.
            if (it.length > 16) it.subSequence(0, 16) else it
        }.joinToString("：").toSBC()
        return "$time*show*${pageId.toSBC()}：${popWindowId.toSBC()}*${content.toSBC()}"
    }
}
