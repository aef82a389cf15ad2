/*
 * Called by SettingsManager when a fetch task ends, whether or not new data arrived.
 */
package com.alibaba.sdk.android.settings.sync;

public interface SyncCallback {
    public void onComplete();
}
