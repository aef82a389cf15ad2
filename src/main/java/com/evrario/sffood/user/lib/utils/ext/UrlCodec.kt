/*
 * URL form-encodes or decodes a string as UTF-8 with java.net; spaces map to '+', and any
 * exception is caught, leaving an empty result.
 */
package com.evrario.sffood.user.lib.utils.ext

import java.net.URLDecoder
import java.net.URLEncoder

fun String.encode(): String {
    val origin = this
    var encoded = ""
    try {
        encoded = URLEncoder.encode(origin, "UTF-8")
    } catch (e: java.lang.Exception) {
    }
    return encoded
}

fun String.decode(): String {
    val origin = this
    var decoded = ""
    try {
        decoded = URLDecoder.decode(origin, "UTF-8")
    } catch (e: java.lang.Exception) {
    }
    return decoded
}
