/*
 * Reads typed settings values from a SettingsManager's cached JSON conf and decides when to
 * refetch. getSetting returns a cached value and refreshes in the background, or blocks on a fetch
 * when nothing usable is cached. subscribeSetting reports a cached value at once or waits for a
 * background fetch. The builder methods forward the context, app key and other values to the
 * manager, and withAppKey must run before anything can be read from or written to the local file.
 */
package com.alibaba.sdk.android.settings.service;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.logger.Logger2;
import com.alibaba.sdk.android.service.LoggerFactory;
import com.alibaba.sdk.android.service.ResultCallback;
import com.alibaba.sdk.android.service.SdkBuilder;
import com.alibaba.sdk.android.service.SdkFactory;
import com.alibaba.sdk.android.settings.sync.SettingsManager;
import com.alibaba.sdk.android.settings.sync.SyncCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setting Service
 */
public class ServiceSettings extends SdkFactory {
    private final SettingsManager manager;

    ServiceSettings(String namespace, String appKey) {
        manager = new SettingsManager(namespace, appKey);
    }

    /**
     * Returns defValue when no entry exists, its conf is null, it has expired while allowOutdate
     * is false, or conversion fails. String, Integer and Long need a conf with exactly one key,
     * whose value is returned: conf {"timeout":30} read as Integer gives 30, while {"a":1,"b":2}
     * logs an error and gives defValue. Any other type is bound from the whole conf by fastjson.
     */
    private <T> T readValue(String service, final Class<T> type, T defValue, boolean allowOutdate) {
        ConfigEntry entry = manager.getEntry(service);
        if (entry == null) {
            // 本地存储中也找不到
            return defValue;
        }

        final JSONObject conf;
        conf = entry.conf;
        if (conf == null) {
            return defValue;
        }

        // Expiry example: ttl 60000, startTime 1000 and now 61000 give a difference of 60000,
        // which is not below ttl, so the entry counts as stale.
        if (!allowOutdate && entry.ttl > 0 && Math.abs(System.currentTimeMillis() - entry.startTime) >= entry.ttl) {
            // 有过期时间的数据才会做更新
            return defValue;
        }

        Object obj = null;
        try {
            if (type == String.class || type == Integer.class || type == Long.class) {
                // 处理String、Integer、Long类型的
                if (conf.length() != 1) {
                    logger.error("service: " + service + " get " + type.getSimpleName() + " error. excepted one " + type.getSimpleName() + " config, but actually " + conf.toString());
                    return defValue;
                }

                String key = conf.keys().next();
                if (type == String.class) {
                    obj = conf.getString(key);

                } else if (type == Integer.class) {
                    obj = conf.getInt(key);

                } else if (type == Long.class) {
                    obj = conf.getLong(key);

                }

                return (T) obj;
            }

            obj = com.alibaba.fastjson.JSON.parseObject(conf.toString(), type);
            return (T) obj;
        } catch (JSONException e) {
            logger.error("service: " + service + "get " + type.getSimpleName() + "error. ", e);
        } catch (Throwable t) {
            logger.error("service: " + service + "get " + type.getSimpleName() + "error. ", t);
        }
        return defValue;
    }

    @Override
    public SdkBuilder withApplication(Application application) {
        manager.setApplication(application);
        ServiceRegistry.getInstance().register(application);
        return ServiceSettings.this;
    }

    @Override
    public SdkBuilder withContext(Context context) {
        manager.setContext(context);
        return ServiceSettings.this;
    }

    @Override
    public SdkBuilder withAppKey(String appKey) {
        manager.invalidate(appKey);
        return ServiceSettings.this;
    }

    @Override
    public SdkBuilder withDebug(boolean enabled) {
        manager.setEnabled(enabled);
        return ServiceSettings.this;
    }

    @Override
    public <T> T getSetting(String key, Class<T> type, T defaultValue, boolean allowOutdate) {
        // Reading with a null default tells a real hit from a miss. On a hit the value is returned
        // now and a background refresh of stale keys starts. On a miss the caller's thread waits
        // for the fetch and then reads again with the real default.
        T ret = readValue(key, type, null, allowOutdate);
        if (ret != null) {
            manager.refreshAsync(key);

        } else {
            manager.refreshBlocking(key);
            ret = readValue(key, type, defaultValue, allowOutdate);
        }
        return ret;
    }

    public void refreshAll() {
        manager.refreshAsync(null);
    }

    @Override
    public <T> void subscribeSetting(final String key, final Class<T> type, final ResultCallback<T> callback) {
        T ret = readValue(key, type, null, false);
        if (callback != null) {
            // When a cached value was delivered, the completion callback stays silent, so the
            // subscriber hears once. Otherwise it gets the fetched value, or onReset when nothing
            // readable came back.
            final boolean isCache = (ret != null);
            if (isCache) {
                callback.onUpdate(key, ret);
            }

            manager.refresh(key, new SyncCallback() {
                @Override
                public void onComplete() {
                    T t = readValue(key, type, null, false);
                    if (!isCache) {
                        // 不是缓存的才回调
                        if (t != null) {
                            // 不回调null数据
                            callback.onUpdate(key, t);
                        } else {
                            callback.onReset();
                        }
                    }
                }
            });

        } else {
            manager.refreshAsync(key);
        }
    }

    private static final Logger2 logger = LoggerFactory.getLogger("EmasSettingService");

    @Override
    public SdkBuilder withAppSecret(String appSecret) {
        manager.markUsed(appSecret);
        return ServiceSettings.this;
    }

    @Override
    public SdkBuilder withChannel(String channel) {
        manager.markFailed(channel);
        return ServiceSettings.this;
    }

}
