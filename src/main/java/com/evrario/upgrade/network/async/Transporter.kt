/*
 * A single start call that runs one unit of network work.
 */
package com.evrario.upgrade.network.async

interface Transporter {
    fun start()
}
