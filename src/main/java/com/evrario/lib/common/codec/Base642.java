package com.evrario.lib.common.codec;

import java.io.UnsupportedEncodingException;

/**
 * Utilities for encoding and decoding the Base64 representation of
 * binary data.
 */
public final class Base642 {

    private static final byte[] alphabet =
            {'A', 'B', 'C', 'D', 'E', 'F', 'G',
                    'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
                    'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                    'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
                    'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                    'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
                    'w', 'x', 'y', 'z', '0', '1', '2', '3',
                    '4', '5', '6', '7', '8', '9', '+', '/'};

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @param input the input to decode
     * @return the input decoded, or null if the input was malformed
     */
    public static byte[] decode(byte[] input) {
        return decode(input, input.length);
    }

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @param input  the data to decode
     * @param length the position within the input array at which to stop reading
     * @return the input decoded, or null if the input was malformed
     */
    public static byte[] decode(byte[] input, int length) {
        // Four input characters give three bytes, so this is the largest possible output. Any
        // length below 4 yields an empty array before input is read.
        int len = length / 4 * 3;
        if (len == 0) {
            return new byte[0];
        }

        byte[] result = new byte[len];

        int end = length;
        int pad = 0;
        while (true) {
            // Trailing whitespace and '=' are stripped from the end before decoding. Each '='
            // counts as padding. Input that is only whitespace or '=' runs end down to zero and
            // then reads input[-1].
            byte lastByte = input[end - 1];
            if (lastByte == '\n' || lastByte == '\r' || lastByte == ' ' || lastByte == '\t') {
                end--;
            } else if (lastByte == 0x3D) {  //'='
                pad++;
                end--;
            } else {
                break;
            }
        }

        int left = 0;
        int oLength = 0;
        int pos = 0;
        for (int i = 0; i < end; i++) {
            // 换行等空白字符，跳过
            if (input[i] == '\n' || input[i] == '\r' || input[i] == ' ' || input[i] == '\t')
                continue;
            int cur;
            if (input[i] >= 'A' && input[i] <= 'Z')
                cur = input[i] - 'A';
            else if (input[i] >= 'a' && input[i] <= 'z')
                cur = input[i] - 'G';
            else if (input[i] >= '0' && input[i] <= '9')
                cur = input[i] + 4;
            else if (input[i] == '+')
                cur = 62;
            else if (input[i] == '/')
                cur = 63;
            else {
                // Any character outside the Base64 set, including an '=' before the tail, makes
                // the whole decode return null.
                return null;
            }
            left = (left << 6) | (byte) cur;
            pos++;
            // Every fourth character completes 24 bits in the low bits of left, which become three
            // bytes. The higher bits of left are masked off.
            if (pos % 4 == 0) {
                result[oLength++] = (byte) ((left & 0xFF0000) >> 16);  // 八位字节
                result[oLength++] = (byte) ((left & 0xFF00) >> 8);
                result[oLength++] = (byte) (left & 0xFF);
            }
        }

        if (pad > 0) {
            // Shifting by 6 per '=' fills in the missing characters as zero bits. With one pad, 3
            // characters give 18 bits plus 6, which is 2 bytes. With two pads, 2 characters give
            // 12 bits plus 12, which is 1 byte.
            int left2 = left << (6 * pad);
            result[oLength++] = (byte) ((left2 & 0xFF0000) >> 16);  // 八位字节
            if (pad == 1) {
                result[oLength++] = (byte) ((left2 & 0xFF00) >> 8);
            }
        }

        // Padding and whitespace make the real output shorter than len, so the array is trimmed to
        // the bytes written.
        byte[] temp = new byte[oLength];
        System.arraycopy(result, 0, temp, 0, oLength);
        return temp;
    }

    public static String encode(byte[] source, String charset) throws UnsupportedEncodingException {
        int len = source.length * 4 / 3;
        // The extra space covers one newline per 76 characters plus room for a padded final group.
        byte[] out = new byte[len + (len / 76 + 3)];  // 76:行宽，每行76字节后加分隔符;考虑不足3字节的情况
        int divLen = (source.length / 3) * 3;
        int op = 0;
        int numLines = 0;
        for (int i = 0; i < divLen; i += 3) {
            out[op++] = alphabet[(source[i] & 0xff) >> 2];
            out[op++] = alphabet[(source[i] & 0x03) << 4 | (source[i + 1] & 0xff) >> 4];
            out[op++] = alphabet[(source[i + 1] & 0x0f) << 2 | (source[i + 2] & 0xff) >> 6];
            out[op++] = alphabet[(source[i + 2] & 0x3f)];
            // op minus numLines counts only encoded characters, so a newline goes after every 76
            // of them (19 groups). No newline follows the final partial group.
            if ((op - numLines) % 76 == 0 && op != 0) {
                out[op++] = (byte) 0x0a;  // 换行
                numLines++;
            }
        }
        switch (source.length % 3) {
            case 2:  // 2 bytes left
                out[op++] = alphabet[(source[divLen] & 0xff) >> 2];
                out[op++] = alphabet[((source[divLen] & 0x03) << 4) | ((source[divLen + 1] & 0xff) >> 4)];
                out[op++] = alphabet[(source[divLen + 1] & 0x0f) << 2];
                out[op++] = (byte) 0x3d;  //'=' padding.
                break;
            case 1:  // 1 byte left
                out[op++] = alphabet[(source[divLen] & 0xff) >> 2];
                out[op++] = alphabet[(source[divLen] & 0x03) << 4];
                out[op++] = (byte) 0x3d;
                out[op++] = (byte) 0x3d;
                break;
        }
        // The charset only matters for turning the ASCII output bytes into a String.
        return new String(out, 0, op, charset);
    }
}
