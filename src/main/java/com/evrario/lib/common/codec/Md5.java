/*
 * Computes an MD5 digest of a byte array and renders it as hex text, two characters per byte,
 * optionally upper case.
 */
package com.evrario.lib.common.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5 {

    public static String md5(byte[] rawBytes, boolean isUpperCase) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.reset();
            instance.update(rawBytes);
            return bytesToHex(instance.digest(), "", isUpperCase);
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static String bytesToHex(byte[] bytes, String separator, boolean isUpperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps negative bytes into 0–255, e.g. -1 becomes "ff".
            String hex = Integer.toHexString(b & 0xFF);
            if (isUpperCase) {
                hex = hex.toUpperCase();
            }
            // Pads single digits, e.g. 10 gives "0a", so each byte is two characters.
            if (hex.length() == 1) {
                sb.append("0");
            }
            // The separator follows every byte, including the last; md5 passes an empty one.
            sb.append(hex).append(separator);
        }
        return sb.toString();
    }
}
