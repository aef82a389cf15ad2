/*
 * Renders a crash record as time, the crash tag, the logcat text, then baseInfo, each text passed
 * through toSBC.
 */
package com.evrario.uatu2.model.uelog

import com.evrario.uatu2.helper.toSBC

internal data class Uatu2CrashLog(val logcat: String) : Uatu2UELog() {
    override fun toString(): String {
        return "$time*crash*${logcat.toSBC()}*${baseInfo.toSBC()}"
    }
}
