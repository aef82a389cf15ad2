/*
 * Renders an arriving push message as time*push*msg, with msg passed through toSBC.
 */
package com.evrario.uatu2.model.uelog

import com.evrario.uatu2.helper.toSBC

internal data class Uatu2PushArriveLog(val msg: String) : Uatu2UELog() {
    override fun toString(): String {
        return "$time*push*${msg.toSBC()}"
    }
}
