package com.aliyun.emas.apm;

public abstract class KotlinVersionKt {

    /**
     * Returns the Kotlin runtime version, or null if the Kotlin runtime is not present.
     */
    public static String getVersion() {
        // Without the Kotlin runtime, the class lookup fails with NoClassDefFoundError and null is
        // returned.
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError ignore) {
            return null;
        }
    }
}
