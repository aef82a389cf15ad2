/*
 * Starts the network monitoring service at most once per plugin instance, using the monitor
 * parameters, and exposes static hooks in SdkConfig that adjust the service afterwards. bind
 * validates the parameters and requires that setAppKey has already supplied a non-empty key. It
 * then fills a MonitorService.Builder and initialises the shared MonitorService instance. Only
 * after init returns does SdkConfig.enabled become true, and from then on setUserId forwards host
 * changes to the service.
 */
package com.alibaba.ha.adapter.plugins;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ha.adapter.Plugin;
import com.alibaba.ha.monitor.Monitor;
import com.alibaba.ha.monitor.MonitorParams;
import com.alibaba.sdk.android.api.MonitorService;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkMonitorPlugin implements Monitor {

    /**
     * Flipped to true by the first bind that passes validation and never reset here, so later
     * binds do nothing, even when that first initialisation threw.
     */
    public AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set through setAppKey and handed to the builder as the host; it is separate from the app key
     * carried in the params.
     */
    public String appKey;

    @Override
    public String getTag() {
        return Plugin.networkmonitor.name();
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void bind(MonitorParams param) {
        final Application app = param.application;
        Context current = param.context;
        String appKey = param.appKey;
        String appSecret = param.appSecret;
        String deviceID = param.deviceId;
        String userNickName = param.userNick;
        String ttid = param.channel;
        String defUserNick = param.defaultUserNick;

        // Either an Application or a Context is enough, but key, secret, channel and device id
        // must be non-null and this.appKey non-empty; returning here leaves started false, so a
        // later bind with good params can still start.
        if ((app == null && current == null) || appKey == null || appSecret == null || ttid == null || deviceID == null
            || TextUtils.isEmpty(this.appKey)) {
            Log.w("AliHaAdapter", "param is unlegal, networkmonitor plugin start failure ");
            return;
        }

        if (started.compareAndSet(false, true)) {
            try {
                // SdkConfig.userId is read at this point, so only an id set before bind becomes
                // the default host; user nick and default nick are not validated and may be null.
                MonitorService.Builder builder = new MonitorService.Builder()
                    .setApplication(param.application)
                    .setAppKey(appKey)
                    .setAppSecret(appSecret)
                    .setChannel(ttid)
                    .setDeviceId(deviceID)
                    .setDefaultHost(SdkConfig.userId)
                    .setUserNick(userNickName)
                    .setHost(this.appKey)
                    .setDefaultUserNick(defUserNick);
                try {
                    builder.setLogLevel(param.logLevel); //此方法可能不兼容，做兼容处理
                } catch (Throwable e) {
                    //ignore
                }
                MonitorService.getInstance().init(builder);
                // Reached only when init did not throw, so setUserId begins forwarding host
                // changes only after a completed init through this path.
                SdkConfig.setEnabled(true);
            } catch (Throwable ex) {
                Log.w("AliHaAdapter", "init networkmonitor failed. ", ex);
            }
        }


    }

    /**
     * Static state shared by all plugin instances: userId supplies the default host at init and
     * later host changes, and enabled decides whether those changes reach MonitorService.
     */
    public static class SdkConfig {
        public static String userId;
        public static boolean enabled;

        public static boolean setEnabled(boolean enabled) {
            SdkConfig.enabled = enabled;
            return enabled;
        }

        public static void setDebug(boolean debug) {
        }

        /**
         * Always stores the id; before the service is enabled it is not forwarded and simply waits
         * to be read by the next bind.
         */
        public static void setUserId(final String id) {

            userId = id;
            if (enabled) {
                MonitorService.getInstance().changeHost(userId);
            }
        }

        /**
         * Forwards the string to the service as its user nick and swallows any throwable, so
         * callers never see a failure from this call.
         */
        public static void sendEvent(String event) {
            try {
                MonitorService.getInstance().setUserNick(event);
            } catch (Throwable e) {
                //ignore
            }
        }
    }

}
