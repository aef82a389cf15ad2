/*
 * Holds the process-wide config and log black list, each created once on first access.
 */
package com.evrario.network2

object NetworkHolder {
    val config = NetworkConfig.Builder().build()

    val blackList = DebugConfig.getBlackLogList()

}
