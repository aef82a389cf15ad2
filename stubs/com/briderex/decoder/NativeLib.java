package com.briderex.decoder;

import android.content.Context;

/**
 * Stand-in for the Java face of the scanner vendor's native library (libasdi), which can't be had:
 * the licence directory is the app's files directory, and getCipher is the library's self-inverse
 * text cipher for the licence status file (here ROT47 over printable ASCII: it hides, it does not secure).
 */
public class NativeLib {

    public String getLicensePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public String getCipher(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= 33 && c <= 126) {
                chars[i] = (char) (33 + (c - 33 + 47) % 94);
            }
        }
        return new String(chars);
    }
}
