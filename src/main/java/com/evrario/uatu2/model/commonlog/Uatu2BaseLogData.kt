package com.evrario.uatu2.model.commonlog

/**
 * Hands each log the base info (user, device, network and app state) to append to its line.
 */
object Uatu2BaseLogData {
    /**
     * Calls back at once on the caller's thread, with a freshly built model each time.
     */
    fun obtain(callback: (String) -> Unit) {
        callback(Uatu2BaseLogModel().format())
    }
}
