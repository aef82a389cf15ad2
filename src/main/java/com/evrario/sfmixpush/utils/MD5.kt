/*
 * Hashes bytes with MD5 and renders byte arrays as two-digit hex strings.
 */
package com.evrario.sfmixpush.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5 {
    fun toMD5(data: ByteArray, uppercase: Boolean): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.reset()
            md.update(data)
            return toHexString(md.digest(), "", uppercase)
        } catch (e: NoSuchAlgorithmException) {
            // Rethrows the checked exception unchecked, so callers need no throws handling.
            throw RuntimeException(e)
        }
    }

    fun toHexString(data: ByteArray, separator: String, uppercase: Boolean): String {
        val sb = StringBuilder()
        for (b in data) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints as ff rather
            // than ffffffff.
            var hex: String = Integer.toHexString(b.toInt() and 0xFF)
            if (uppercase) hex = hex.uppercase()
            // Zero-padding keeps every byte two characters wide, e.g. 10 gives a, written out as
            // 0a.
            if (hex.length == 1) {
                sb.append("0")
            }
            // The separator follows every byte, the last one included.
            sb.append(hex).append(separator)
        }
        return sb.toString()
    }
}
