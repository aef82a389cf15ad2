package com.evrario.lib.common.util.deprecated

import com.evrario.lib.common.codec.Base642

/**
 * Password encoding for the login requests: Base64 of the bytes (a line break after every 76
 * characters, as Base642 writes it).
 */
object EncodeUtil {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base642.encode(bytes, "UTF-8")
}
