/*
 * Checks Base642 against java.util.Base64's MIME encoder for a range of sizes, and checks that it
 * rejects characters outside the alphabet. Md5 and Sha1 are checked against the standard digests
 * of empty input and "abc", and EncodeUtil.encode is checked as plain Base64.
 */
package com.evrario.lib.common.codec

import com.evrario.lib.common.util.deprecated.EncodeUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Base64

class CodecTest {

    @Test
    fun base64RoundTripsAndMatchesTheStandardAlphabet() {
        assertEquals("Zm9vYmFy", Base642.encode("foobar".toByteArray(), "UTF-8"))
        assertEquals("Zm9vYg==", Base642.encode("foob".toByteArray(), "UTF-8"))
        // Sizes 0 to 3 cover every padding case; 56 and 57 bytes both encode to exactly 76
        // characters, and 58 bytes gives 80 characters and so one line break.
        for (size in listOf(0, 1, 2, 3, 56, 57, 58, 200)) {
            val bytes = ByteArray(size).also { java.util.Random(size.toLong()).nextBytes(it) }
            val encoded = Base642.encode(bytes, "UTF-8")
            // A line break after every 76 characters.
            assertEquals(Base64.getMimeEncoder().encodeToString(bytes).replace("\r\n", "\n"), encoded.trimEnd('\n'))
            assertArrayEquals(bytes, Base642.decode(encoded.toByteArray()))
        }
    }

    @Test
    fun base64RejectsCharactersOutsideTheAlphabet() {
        assertNull(Base642.decode("Zm9v*mFy".toByteArray()))
    }

    @Test
    fun digestsMatchKnownVectors() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.md5(ByteArray(0), false))
        // With true, the hex comes out in upper case; with false, in lower case, as on the line
        // above.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5.md5("abc".toByteArray(), true))
        assertEquals(
            "a9993e364706816aba3e25717850c26c9cd0d89d",
            Md5.bytesToHex(Sha1.digest2("abc".toByteArray()), "", false)
        )
    }

    @Test
    fun passwordEncodingIsBase64() {
        assertEquals("UGFzc3cwcmQx", EncodeUtil.encode("Passw0rd1".toByteArray()))
    }
}
