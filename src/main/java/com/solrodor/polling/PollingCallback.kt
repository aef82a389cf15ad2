package com.solrodor.polling

/**
 * One polling job: PollingService calls onPolling with the job's id and action on each pass.
 */
interface PollingCallback {
    fun onPolling(id: Int, action: String)
}
