/*
 * Renders a view operation as the type value, index, pageId:viewId, shortened texts, ext and
 * baseInfo, star-separated.
 */
package com.evrario.uatu2.model.uelog

import com.evrario.uatu2.helper.toSBC

internal data class Uatu2OperationLog(val type: Uatu2OperationType, val viewIndex: Int, val pageId: String, val viewId: String, val textArray: ArrayList<String>, val ext: String) : Uatu2UELog() {
    constructor(type: Uatu2OperationType, viewIndex: Int, pageId: String, viewId: String, text: String, ext: String = "") : this(type, viewIndex, pageId, viewId, arrayListOf(text), ext)

    override fun toString(): String {
        val content = textArray.map {
            // Each text keeps at most 16 characters, so a 20-character label loses its last four.
            if (it.length > 16) it.subSequence(0, 16) else it
        }.joinToString("：").toSBC()
        // viewId alone is not passed through toSBC.
        return "$time*${type.value}*$viewIndex*${pageId.toSBC()}:${viewId}*${content.toSBC()}*${ext.toSBC()}*${baseInfo.toSBC()}"
    }
}
