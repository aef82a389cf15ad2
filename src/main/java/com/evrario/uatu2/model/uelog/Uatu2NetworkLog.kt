/*
 * Renders a network record with the path as given and the content passed through replaceBlank,
 * then toSBC.
 */
package com.evrario.uatu2.model.uelog

import com.evrario.uatu2.helper.replaceBlank
import com.evrario.uatu2.helper.toSBC

internal data class Uatu2NetworkLog(val path: String, val content: String?) : Uatu2UELog() {
    override fun toString(): String {
        return "$time*network*$path*${content.replaceBlank().toSBC()}*${baseInfo.toSBC()}"
    }

}
