/*
 * Renders a network2 record; a null content appears as the literal text null.
 */
package com.evrario.uatu2.model.uelog

import com.evrario.uatu2.helper.toSBC

internal data class Uatu2Network2Log(val content: String?) : Uatu2UELog() {
    override fun toString(): String {
        return "$time*network2*${content?.toSBC()}*${baseInfo.toSBC()}"
    }
}
