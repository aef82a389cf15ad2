package com.evrario.network.params

/**
 * The setter is private, so from outside this class userAgent keeps its empty default.
 */
class RequestHeaders {
    var userAgent: String = ""
        private set

    val headers = hashMapOf<String, String>()

    /** The same map as headers, under the name some callers use. */
    val headerMap: HashMap<String, String> get() = headers
}
