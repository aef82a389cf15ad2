package com.brivavio.ddscanner.util;

/**
 * Stand-in for the handheld scanner's aimer/laser control, a device part a phone doesn't have:
 * it only records whether the aimer would be on.
 */
public class LaserUtils {
    private static volatile boolean on = false;

    public static void initialize() {
        on = true;
    }

    public static void release() {
        on = false;
    }

    public static boolean isOn() {
        return on;
    }
}
