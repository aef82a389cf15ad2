package com.evrario.network2.anno

/**
 * Defines how the request is sent.
 */
enum class RequestMethodEnum {
    /**
     * Send a "form" request, using "post" method.
     */
    POST,

    /**
     * Send a "form" request, using "get" method.
     */
    GET,

    /**
     * Send a "json" request, using "post" method.
     */
    POST_JSON,

    /**
     * Send a "file" request, using "post" method.
     */
    POST_FILE
}
