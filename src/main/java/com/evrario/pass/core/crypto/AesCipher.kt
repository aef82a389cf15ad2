/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, taking the key as UTF-8
 * text and carrying ciphertext as Base64. The public encrypt and decrypt deal with empty input and
 * errors and hand the cipher work to the private byte-level helpers.
 */
package com.evrario.pass.core.crypto

import android.text.TextUtils
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES/ECB/PKCS5Padding cipher.
 * - Algorithm: AES
 * - Mode: ECB
 * - Padding: PKCS5Padding
 * - Text encoding: UTF-8; ciphertext encoding: Base64
 */
class AesCipher {

    companion object Codec {

        private val ALGORITHM = "AES"
        private val TRANSFORMATION = "AES/ECB/PKCS5Padding"

        fun encrypt(key: String, cleartext: String): String? {
            // Empty cleartext is returned unchanged. Any failure, such as a key whose UTF-8 length
            // is not 16, 24 or 32 bytes, is printed and gives null.
            if (TextUtils.isEmpty(cleartext)) return cleartext
            return try {
                val bytes = encryptBytes(key, cleartext.toByteArray(Charsets.UTF_8))
                // Base64.DEFAULT wraps lines and adds a trailing newline, which decoding with
                // DEFAULT accepts; 5 bytes pad to one 16-byte block, giving 24 Base64 characters.
                Base64.encodeToString(bytes, Base64.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        private fun encryptBytes(key: String, clear: ByteArray): ByteArray {
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val skeySpec = SecretKeySpec(keyBytes, ALGORITHM)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // ECB uses no IV, so the same key and cleartext always give the same ciphertext,
            // whatever the SecureRandom.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, SecureRandom())
            return cipher.doFinal(clear)
        }

        fun decrypt(key: String, encrypted: String): String? {
            // Empty input is returned unchanged; malformed Base64 or bad padding, as from a wrong
            // key, throws, is caught and gives null.
            if (TextUtils.isEmpty(encrypted)) return encrypted
            return try {
                val bytes = Base64.decode(encrypted, Base64.DEFAULT)
                val decrypted = decryptBytes(key, bytes)
                String(decrypted, Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        private fun decryptBytes(key: String, encrypted: ByteArray): ByteArray {
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            val skeySpec = SecretKeySpec(keyBytes, ALGORITHM)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, SecureRandom())
            return cipher.doFinal(encrypted)
        }
    }
}
