/*
 * Implements the monitor facade as one shared instance. init checks the Builder, claims a one-shot
 * state, then builds the underlying SDK and fetches filter rules on a new thread. It also
 * registers a lifecycle listener that reports background and return-to-foreground times to
 * TimingListeners. changeHost and setUserNick either forward to the built SDK or park their value
 * until the build reads it. They share the object lock with the build, so a value is never parked
 * after the build has read the parked values.
 */
package com.alibaba.sdk.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.ha.monitor.lifecycle.LifecycleDispatcher;
import com.alibaba.ha.monitor.lifecycle.LifecycleListener;
import com.alibaba.sdk.android.network.filter.FilterManager;
import com.alibaba.sdk.android.network.util.LogListener;
import com.alibaba.sdk.android.network.util.NetworkLogger;
import com.alibaba.sdk.android.network.util.TimingListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class MonitorServiceImpl extends MonitorService {

    static MonitorServiceImpl INSTANCE = new MonitorServiceImpl();
    /**
     * 0 before a successful init call, 1 once init has claimed it, and 2 after initEmasSdk has
     * built sdkInstance; only 2 lets changeHost and setUserNick forward directly.
     */
    private final AtomicInteger initState = new AtomicInteger(0);
    private List<LogListener> networkStatuses;
    private Builder config;
    private String userNickOverride;
    private String hostOverride;
    private Boolean enabledOverride;
    private com.alibaba.sdk.android.emas.a sdkInstance;
    private Context context;
    private List<TimingListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void init(Builder builder) {
        // A rejected builder leaves initState at 0, so init can be called again with corrected
        // params.
        if (builder.application == null || TextUtils.isEmpty(builder.appKey)
                || TextUtils.isEmpty(builder.appSecret) || TextUtils.isEmpty(builder.deviceId)
                || TextUtils.isEmpty(builder.host)) {
            NetworkLogger.logError("NetworkMonitorManager",
                    "init network monitor failed. please check params.");
            return;
        }
        // compareAndSet lets only the first valid init proceed, even across threads; later calls
        // return without logging.
        if (!initState.compareAndSet(0, 1)) {
            return;
        }
        context = builder.application.getApplicationContext();
        config = builder;
        // initEmasSdk runs before fetchFilterRules on this thread, and init returns without
        // waiting for either. config is assigned before start, so the thread sees it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initEmasSdk();
                FilterManager.getInstance()
                        .fetchFilterRules(config.appKey, config.host);
            }
        }).start();
        LifecycleDispatcher.getInstance().addListener(new LifecycleListener() {
            @Override
            public void onBackground(Activity activity) {
                if (listeners == null || listeners.isEmpty()) {
                    return;
                }
                // elapsedRealtime counts from boot and is not affected by wall-clock changes.
                long time = SystemClock.elapsedRealtime();
                for (TimingListener listener : listeners) {
                    listener.onStop(time);
                }
            }

            @Override
            public void onForeground(Activity activity) {
                // Passes only on a return from background, not on first launch. The forwarder
                // calls dispatchStarted before dispatchForeground, so at first launch startedCount
                // is 1 and startCount is 1, and the second check returns. When an activity starts
                // again after the app went to background, startedCount is 1 and startCount is 2,
                // so onStart runs.
                if (LifecycleDispatcher.getInstance().getStartedCount() != 1) {
                    return;
                }
                if (LifecycleDispatcher.getInstance().getStartCount() == 1) {
                    return;
                }

                if (listeners == null || listeners.isEmpty()) {
                    return;
                }
                long time = SystemClock.elapsedRealtime();
                for (TimingListener listener : listeners) {
                    listener.onStart(time);
                }
            }
        });

        NetworkLogger.logInfo("NetworkMonitorManager",
                "init network monitor success. version=1.6.7");
    }

    @Override
    public synchronized void changeHost(String hostname) {
        // Before the build completes, the host is kept in hostOverride, which initEmasSdk uses in
        // place of config.defaultHost; afterwards it goes straight to sdkInstance.
        if (initState.get() == 2) {
            sdkInstance.a(hostname);
        } else {
            hostOverride = hostname;
        }
    }

    @Override
    public synchronized void setUserNick(String userNick) {
        // Same parking rule as changeHost, using userNickOverride in place of
        // config.defaultUserNick.
        if (initState.get() == 2) {
            sdkInstance.b(userNick);
        } else {
            userNickOverride = userNick;
        }
    }

    private synchronized void initEmasSdk() {
        // Prevents a second build; sdkInstance is assigned only here.
        if (sdkInstance != null) {
            return;
        }
        // Each override falls back to its Builder value when null, and enabledOverride falls back
        // to config.enabled.
        sdkInstance = new com.alibaba.sdk.android.emas.a.a_2().a(config.application)
                .c(config.appKey)
                .b(config.appSecret)
                .e(config.deviceId)
                .f(config.userNick)
                .g(userNickOverride != null ? userNickOverride : config.defaultUserNick)
                .a(hostOverride != null ? hostOverride : config.defaultHost)
                .h("61004_AliHANetwork")
                .a(enabledOverride != null ? enabledOverride : config.enabled)
                .d(config.channel)
                .a();
        sdkInstance.a(config.logLevel);
        // Set last and under the lock, so changeHost and setUserNick see 2 only once sdkInstance
        // is non-null and its log level is applied.
        initState.set(2);
    }

    public Context getContext() {
        return context;
    }

    public List<LogListener> getNetworkStatuses() {
        return networkStatuses;
    }
}
