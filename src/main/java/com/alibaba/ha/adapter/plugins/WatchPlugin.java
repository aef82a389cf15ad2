/*
 * Enables the watch service at most once per plugin instance and registers the default watch
 * handler with the bridge. bind requires a context and a device id, and that device id is what
 * enableWatch receives as its key.
 */
package com.alibaba.ha.adapter.plugins;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.adapter.Plugin;
import com.alibaba.ha.adapter.service.watch.WatchBridge;
import com.alibaba.ha.adapter.service.watch.WatchDefault;
import com.alibaba.ha.monitor.Monitor;
import com.alibaba.ha.monitor.MonitorParams;
import com.alibaba.motu.watch.MotuWatch;

import java.util.concurrent.atomic.AtomicBoolean;

public class WatchPlugin implements Monitor {
    /**
     * 是否一次性初始化
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    @Override
    public String getTag() {
        return Plugin.watch.name();
    }

    @Override
    public void bind(MonitorParams param) {
        // Although the local is named appKey, it holds param.deviceId.
        String appKey = param.deviceId;
        Context context = param.context;
        if (context == null || appKey == null) {
            Log.e("AliHaAdapter", "param is unlegal, watch plugin start failure ");
            return;
        }

        if (initialized.compareAndSet(false, true)) {
            try {
                MotuWatch.getInstance().enableWatch(context, appKey, false);
            } catch (Exception e) {
                Log.e("AliHaAdapter", "param is unlegal, watch plugin start failure ", e);
            }

            // This sits outside the try, so registration still happens when enableWatch throws;
            // only the first valid bind reaches it.
            WatchBridge.registerWatch(new WatchDefault());
        }
    }
}
