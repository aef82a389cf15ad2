package com.evrario.network2.request

/**
 * Request headers.
 */
class RequestHeaders {

    /**
     * The setter is private and nothing here assigns it, so it stays empty and the header is
     * skipped.
     */
    var userAgent: String = ""
        private set

    val headers: HashMap<String, String> = hashMapOf()
}

/**
 * Put user agent to the result map.
 */
fun RequestHeaders.applyUserAgent(): Map<String, String> {
    // This writes User-Agent into the shared headers map itself rather than a copy, so the entry
    // stays after the call.
    return headers.apply {
        if (userAgent.isNotEmpty()) this["User-Agent"] = userAgent
    }
}
