package com.evrario.network.params

/**
 * The setter is private, so from outside this class userAgent keeps its empty default.
 */
class RequestHeaders {
    var userAgent: String = ""
        private set

    val headers = hashMapOf<String, String>()
}
