/*
 * Renders an app-start event as time*start*value, taking the value from the start type.
 */
package com.evrario.uatu2.model.uelog

internal data class Uatu2AppStartLog(val type: Uatu2AppStartType) : Uatu2UELog() {
    override fun toString(): String {
        return "$time*start*${type.value}"
    }
}
