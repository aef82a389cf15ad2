/*
 * Ties memory sampling to whether the app is visible. Moving to the foreground re-arms the
 * MemMonitor sample timer, and moving to the background cancels any pending sample.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.app.Activity;

import com.aliyun.emas.apm.lifecycle.LifecycleObserver;

class AppStateObserver implements LifecycleObserver {

    final MemMonitor memMonitor;

    AppStateObserver(MemMonitor memMonitor) {
        this.memMonitor = memMonitor;
    }

    @Override
    public void onForeground(Activity activity) {
        memMonitor.scheduleSample();
    }

    @Override
    public void onBackground(Activity activity) {
        memMonitor.cancelSample();
    }
}
