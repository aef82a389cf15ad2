package com.briderex.decoder;

/** Tags of Decoder.setDecoderConfig. */
public class DecoderTagConfig {
    public static final int TAG_C128_SECURITY_LEVEL = 1;
    public static final int TAG_C128_SHORT_MARGIN = 2;
    public static final int TAG_C128_DAMAGE_IMPROVE = 3;
}
