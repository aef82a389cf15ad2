/*
 * Checks once, at class load, whether SimpleApmInitiator is present, and forwards debug toggles to
 * it only then.
 */
package com.alibaba.ha.adapter.service.apm;

import com.taobao.monitor.adapter.SimpleApmInitiator;

/**
 * APM开启DEBUG
 */
public class ApmBridge {
    public static boolean available = false;

    static {
        // A missing class leaves available false rather than failing class initialization.
        try {
            Class.forName("com.taobao.monitor.adapter.SimpleApmInitiator");
            available = true;
        } catch (ClassNotFoundException e) {
            available = false;
        }
    }

    public static void setDebug(Boolean isDebug){
        if (!available) return;
        SimpleApmInitiator.setDebug(isDebug);
    }

}
