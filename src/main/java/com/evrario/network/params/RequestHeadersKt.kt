/*
 * Adds a non-empty user agent to the headers map itself under User-Agent, then returns that map.
 */
package com.evrario.network.params

internal fun RequestHeaders.of(): Map<String, String> {
    val headerMap: HashMap<String, String> = headers
    val userAgent = userAgent
    if (userAgent.isNotEmpty()) {
        headerMap["User-Agent"] = userAgent
    }
    return headerMap
}
