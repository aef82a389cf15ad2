/*
 * Renders a page change as time*to*start*end, with both page ids passed through toSBC.
 */
package com.evrario.uatu2.model.uelog

import com.evrario.uatu2.helper.toSBC

internal data class Uatu2PageSwitchLog(val startPageId: String, val endPageId: String) : Uatu2UELog() {
    override fun toString(): String {
        return "$time*to*${startPageId.toSBC()}*${endPageId.toSBC()}"
    }
}
