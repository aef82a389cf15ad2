/*
 * Returns the raw 20-byte SHA-1 digest of the input, wrapping a missing-algorithm error in an
 * unchecked RuntimeException.
 */
package com.evrario.lib.common.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1 {

    public static byte[] digest2(byte[] input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            return messageDigest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
