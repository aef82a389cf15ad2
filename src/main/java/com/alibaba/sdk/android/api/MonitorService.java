/*
 * Abstract entry point for the monitor. getInstance always returns the single MonitorServiceImpl.
 * Callers configure it through a chained Builder passed to init, and changeHost and setUserNick
 * adjust settings afterwards. The Builder's fields are package-private and MonitorServiceImpl
 * reads them directly, so the setters only store values and check nothing; init decides which
 * values are required.
 */
package com.alibaba.sdk.android.api;

import android.app.Application;

public abstract class MonitorService {

    public static MonitorService getInstance() {
        // Returns the impl's static field, which is created when MonitorServiceImpl is loaded.
        return MonitorServiceImpl.INSTANCE;
    }

    public abstract void init(Builder builder);

    public abstract void changeHost(String hostname);

    public abstract void setUserNick(String userNick);

    public static final class Builder {

        boolean enabled = false;

        /**
         * 0 unless set; handed to the built SDK once MonitorServiceImpl constructs it.
         */
        int logLevel = 0;
        Application application;
        String appKey;
        String appSecret;
        String channel;
        String deviceId;
        String userNick;
        String defaultUserNick;
        /**
         * Required by init and used to fetch filter rules, whereas the SDK build falls back to
         * defaultHost when no changeHost value is parked.
         */
        String host;
        String defaultHost;

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setUserNick(String userNick) {
            this.userNick = userNick;
            return this;
        }

        public Builder setDefaultUserNick(String defaultUserNick) {
            this.defaultUserNick = defaultUserNick;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setDefaultHost(String defaultHost) {
            this.defaultHost = defaultHost;
            return this;
        }
    }
}
