/*
 * Renders any payload as a set record: Gson turns content into JSON, then toSBC is applied, and
 * baseInfo follows.
 */
package com.evrario.uatu2.model.uelog

import com.google.gson.Gson
import com.evrario.uatu2.helper.toSBC

internal data class Uatu2CustomLog(val content: Any) : Uatu2UELog() {
    override fun toString(): String {
        return "$time*set*${Gson().toJson(content).toSBC()}*${baseInfo.toSBC()}"
    }
}
