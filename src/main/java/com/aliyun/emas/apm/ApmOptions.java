/*
 * Immutable set of startup settings, with a Builder that collects them and checks text lengths and
 * product option types in build. Builder(ApmOptions) copies an existing instance so single values
 * can be changed, which is how Apm replaces the user id or nick before start. Apart from the
 * lazily cached online flag, every getter returns a value fixed at construction. The NO_*_DATA
 * constants are separate bits meant to be combined into noCollectionDataType.
 */
package com.aliyun.emas.apm;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.emas.apm.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApmOptions {

    /**
     * 不采集设备数据
     */
    public static final int NO_DEVICE_DATA = 1;
    /**
     * 不采集操作系统数据
     */
    public static final int NO_OS_DATA = 1 << 1;

    /**
     * 不采集网络数据
     */
    public static final int NO_NETWORK_DATA = 1 << 2;

    private final String appKey;
    private final String appSecret;
    private final String appRsaSecret;
    /**
     * Lists are stored as given, not copied, so an options object and any builder made from it
     * share them.
     */
    private final List components;
    private final Application application;
    private final String userId;
    private final String userNick;
    private final String channel;
    /**
     * Null until isOnline first runs, then caches its answer; not final because it is filled
     * lazily.
     */
    private Boolean online = null;
    private final List productOptions;

    private final boolean openDebug;

    /**
     * Bitwise OR of the NO_*_DATA flags, with 0 meaning nothing is excluded; the flags are 1, 2
     * and 4, so NO_DEVICE_DATA | NO_NETWORK_DATA gives 5.
     */
    private final int noCollectionDataType;

    /**
     * APP阿里云分配的唯一appKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * APP阿里云分配的对应appKey的appRsaSecret
     */
    public String getAppRsaSecret() {
        return appRsaSecret;
    }

    /**
     * APP阿里云为了保证数据安全，分配给appKey的appSecret
     */
    public String getAppSecret() {
        return appSecret;
    }

    /**
     * 安装该SDK的Android Application对象
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 安装该SDK的应用包名
     */
    public String getApplicationId() {
        return application.getPackageName();
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 依赖的组件
     */
    public List<Class<? extends BaseComponent>> getComponents() {
        return components;
    }

    /**
     * 不采集的数据类型
     *
     * @return 如果是NO_DEVICE_DATA则不采集设备数据，如果是NO_OS_DATA则不采集OS数据。
     */
    public int getNoCollectionDataType() {
        return noCollectionDataType;
    }

    public List<ApmProductOptions> getProductOptions() {
        return productOptions;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public boolean isOnline() {
        // Computed once. It defaults to true and becomes false only when the app's manifest
        // meta-data sets emas_apm_pre_enable to true.
        if (online != null) {
            return online;
        }
        // Stored before the lookup, so a missing package manager, a failed lookup or an absent key
        // still leaves a cached true.
        online = true;
        PackageManager packageManager = application.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(application.getPackageName()
                        , PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    if (appInfo.metaData.containsKey("emas_apm_pre_enable")) {
                        online = !appInfo.metaData.getBoolean("emas_apm_pre_enable");
                    }
                }
            } catch (PackageManager.NameNotFoundException ignore) {

            }
        }
        return online;
    }

    public boolean isOpenDebug() {
        return openDebug;
    }

    private ApmOptions(Application application, String appKey,
                       String appSecret,
                       String appRsaSecret,
                       List components,
                       String userId, String userNick, String channel,
                       boolean openDebug, List productOptions, int noCollectionDataType) {
        this.application = application;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.appRsaSecret = appRsaSecret;
        this.components = components;
        this.userId = userId;
        this.userNick = userNick;
        this.channel = channel;
        this.openDebug = openDebug;
        this.productOptions = productOptions;
        this.noCollectionDataType = noCollectionDataType;
    }

    /*** BUILDER */
    public final static class Builder {
        private Application application;
        private String appKey;
        private String appSecret;
        private String appRsaSecret;
        List components = new ArrayList();
        private String userId;
        private String userNick;
        private String channel;
        private int noCollectionDataType = 0;
        private List productOptions = new ArrayList();
        private boolean openDebug = false;

        public Builder() {
        }

        public Builder(ApmOptions options) {
            this.application = options.application;
            this.appKey = options.appKey;
            this.appSecret = options.appSecret;
            this.appRsaSecret = options.appRsaSecret;
            // The two lists are shared with the source options, not copied, so addComponent or
            // addProductOptions on this builder also change the original's lists.
            this.components = options.components;
            this.userId = options.userId;
            this.userNick = options.userNick;
            this.channel = options.channel;
            this.noCollectionDataType = options.noCollectionDataType;
            this.productOptions = options.productOptions;
            this.openDebug = options.openDebug;
        }

        public Builder addComponent(Class<? extends BaseComponent> clazz) {
            this.components.add(clazz);
            return this;
        }

        public <T extends ApmProductOptions> Builder addProductOptions(T productOption) {
            this.productOptions.add(productOption);
            return this;
        }

        public ApmOptions build() {
            // Text over 128 characters throws in a debuggable app and is otherwise replaced by
            // null. For example, a 200-character channel in a release build yields getChannel()
            // returning null. Null and empty values skip the length check.
            if (!TextUtils.isEmpty(userId) && userId.length() > 128) {
                if (CommonUtils.isDebuggable(application)) {
                    throw new IllegalArgumentException("userId is longer than 128 char");
                } else {
                    userId = null;
                }
            }
            if (!TextUtils.isEmpty(userNick) && userNick.length() > 128) {
                if (CommonUtils.isDebuggable(application)) {
                    throw new IllegalArgumentException("userNick is longer than 128 char");
                } else {
                    userNick = null;
                }
            }
            if (!TextUtils.isEmpty(channel) && channel.length() > 128) {
                if (CommonUtils.isDebuggable(application)) {
                    throw new IllegalArgumentException("channel is longer than 128 char");
                } else {
                    channel = null;
                }
            }
            // Detects a second option object of the same class. In a debuggable app it throws;
            // otherwise the loop moves on and the repeated object stays in the list passed to the
            // constructor.
            Set set = new HashSet();
            for (Object obj : productOptions) {
                if (set.contains(obj.getClass())) {
                    if (CommonUtils.isDebuggable(application)) {
                        throw new IllegalArgumentException(obj.getClass() + " added more than once");
                    } else {
                        continue;
                    }
                }
                set.add(obj.getClass());
            }

            return new ApmOptions(application, appKey, appSecret, appRsaSecret, components, userId
                    , userNick, channel, openDebug, productOptions, noCollectionDataType);
        }

        /**
         * 设置是否开启调试模式。默认关闭。
         *
         * @param openDebug 是否开启调试。true to open。
         */
        public Builder openDebug(boolean openDebug) {
            this.openDebug = openDebug;
            return this;
        }

        /**
         * @param appRsaSecret appRsaSecret
         */
        public Builder setAppRsaSecret(String appRsaSecret) {
            this.appRsaSecret = com.google.android.gms.common.internal.b.a(appRsaSecret, "AppRsaSecret must be set.");
            return this;
        }

        /**
         * @param appSecret appSecret
         */
        public Builder setAppSecret(String appSecret) {
            this.appSecret = com.google.android.gms.common.internal.b.a(appSecret, "AppSecret must be set.");
            return this;
        }

        /**
         * @param appKey appKey
         */
        public Builder setAppKey(String appKey) {
            this.appKey = com.google.android.gms.common.internal.b.a(appKey, "AppKey must be set.");
            return this;
        }

        /**
         * @param application application
         */
        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        /**
         * @param channel channel
         */
        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * @param noCollectionDataType noCollectionDataType
         */
        public Builder setNoCollectionDataType(int noCollectionDataType) {
            // Accepts any int; the expected value is an OR of the NO_*_DATA flags.
            this.noCollectionDataType = noCollectionDataType;
            return this;
        }

        /**
         * @param userId userId
         */
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * @param userNick userNick
         */
        public Builder setUserNick(String userNick) {
            this.userNick = userNick;
            return this;
        }

    }
}
