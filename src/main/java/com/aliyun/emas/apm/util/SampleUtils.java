/*
 * Random sampling singleton whose Kotlin Random, seeded once from the clock at class load, backs
 * every hitSample draw.
 */
package com.aliyun.emas.apm.util;

import kotlin.Metadata;
import kotlin.random.Random;
import kotlin.random.RandomKt;

@Metadata
public final class SampleUtils {
    public static final SampleUtils INSTANCE;
    private static final Random random;

    static {
        SampleUtils sampleUtils = new SampleUtils();
        INSTANCE = sampleUtils;
        random = RandomKt.Random(System.currentTimeMillis());
    }

    public final boolean hitSample(double sampleRate) {
        // Draws lie in [0, 1), so rate 0 never hits and rate 1 always does.
        return random.nextDouble() < sampleRate;
    }

    private SampleUtils() {
    }
}
