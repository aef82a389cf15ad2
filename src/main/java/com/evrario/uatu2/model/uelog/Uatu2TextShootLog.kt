/*
 * Formats a text-capture log record as one star-separated line: the inherited time, the literal
 * tag text, the converted page id and the joined text entries.
 */
package com.evrario.uatu2.model.uelog

import com.evrario.uatu2.helper.toSBC

data class Uatu2TextShootLog(
    val pageId: String,
    val textArray: ArrayList<String>
    ): Uatu2UELog() {

    override fun toString(): String {

        val pageIdSBC = pageId.toSBC()
        // each entry is capped at 1024 chars, the joined text at 4096
        var text = textArray.map {
            if (it.length > 1024) {
                it.substring(0, 1024)
            } else {
                it
            }
        }.joinToString("：").toSBC()
        // This cap is checked after toSBC, so it bounds the converted string.
        if (text.length > 4096) {
            text = text.substring(0, 4096)
        }
        return "$time*text*${pageIdSBC}*$text"
    }
}
