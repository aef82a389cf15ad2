/*
 * Renders a page show or hide event as a set record.
 */
package com.evrario.uatu2.model.uelog

import com.google.gson.Gson
import com.evrario.uatu2.helper.toSBC

internal data class Uatu2AppPage(val pageName: String, val isShow: Boolean) : Uatu2UELog() {
    override fun toString(): String {
        var type = if (isShow) "pageShow::" else "pageHide::"
        type += pageName.replace("com.evrario.", "")
        // Gson quotes the label as a JSON string before toSBC is applied to it.
        return "$time*set*${Gson().toJson(type).toSBC()}"
    }
}
