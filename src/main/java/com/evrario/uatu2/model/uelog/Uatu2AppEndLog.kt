/*
 * Renders an app-end event as time*end*value, taking the value from the end type.
 */
package com.evrario.uatu2.model.uelog

internal data class Uatu2AppEndLog(val type: Uatu2AppEndType) : Uatu2UELog() {
    override fun toString(): String {
        return "$time*end*${type.value}"
    }
}
