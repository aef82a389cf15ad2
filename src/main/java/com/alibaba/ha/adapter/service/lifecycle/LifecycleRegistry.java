/*
 * Static entry points that register the shared AppStatusMonitor with an Application and add
 * listeners to it. Null arguments are ignored.
 */
package com.alibaba.ha.adapter.service.lifecycle;

import android.app.Application;

/**
 * 生命周期回调监控,通过注册activity生命周期回调实现
 */
public class LifecycleRegistry {

    public static void registerCallbacks(Application app) {
        if (app != null) {
            app.registerActivityLifecycleCallbacks(AppStatusMonitor.getInstance());
        }
    }

    public static void addListener(LifecycleListener listener) {
        if (listener != null) {
            AppStatusMonitor.getInstance().addListener(listener);
        }
    }
}
