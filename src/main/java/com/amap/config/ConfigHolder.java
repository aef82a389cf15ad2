/*
 * Static holder for a handler and an enabled flag; setLogEnabled forwards straight to MemoryRule
 * and stores nothing here.
 */
package com.amap.config;

import com.loc.MemoryRule;

public class ConfigHolder {
    private static ButtonMessageWrapper handler;
    private static boolean enabled = true;

    public static ButtonMessageWrapper getHandler() {
        return handler;
    }

    public static void setLogEnabled(boolean enabled) {
        MemoryRule.setLogEnabled(enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
