/*
 * Serves ConfigEntry objects from an in-memory cache, filling misses from LocalSettingsStorage and
 * fetching stale services through RemoteSettingsFetcher. collectStaleKeys decides which services
 * to fetch. fetch runs the fetcher on the calling thread or the shared pool, merges the result
 * into the cache and writes the whole cache back to disk. setContext or setApplication must be
 * called before storage or the fetcher can use a context, and invalidate sets the key both use.
 */
package com.alibaba.sdk.android.settings.sync;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.settings.service.ConfigEntry;
import com.alibaba.sdk.android.settings.storage.LocalSettingsStorage;
import com.alibaba.sdk.android.settings.storage.RemoteSettingsFetcher;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Settings Manager
 */
public class SettingsManager {
    private final LocalSettingsStorage storage;
    private final RemoteSettingsFetcher fetcher;
    private Context context;
    private final ConcurrentHashMap<String, ConfigEntry> cache = new ConcurrentHashMap<String, ConfigEntry>();
    /**
     * Static, so every manager shares three worker threads; the LinkedBlockingQueue has no bound,
     * so extra tasks wait instead of being rejected.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3,
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Set<String> pendingKeys = new HashSet<String>();

    public SettingsManager(String namespace, String appKey) {
        storage = new LocalSettingsStorage(namespace, appKey);
        fetcher = new RemoteSettingsFetcher(namespace, appKey);
    }

    /**
     * An incoming entry of type 2 does not replace one already cached under the same name; all
     * others overwrite.
     */
    private void mergeIntoCache(Map<String, ConfigEntry> result) {
        if (result == null || result.isEmpty()) {
            return;
        }

        synchronized (SettingsManager.this) {
            for (Map.Entry<String, ConfigEntry> entry : result.entrySet()) {
                if (cache.containsKey(entry.getKey()) && entry.getValue().getType() == 2) {
                    continue;
                }
                cache.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * An empty set returns at once, so no task runs and the callback is never invoked. Fetched
     * entries overwrite the cache without the type check of mergeIntoCache, then the full cache is
     * saved. The callback runs whether or not anything was fetched.
     */
    private void fetch(final Set<String> dirty, final SyncCallback callback, final boolean asyncFetch) {
        if (dirty.isEmpty()) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Map<String, ConfigEntry> result = fetcher.loadSettings(context, dirty);
                if (result != null && !result.isEmpty()) {
                    cache.putAll(result);
                    storage.saveSettings(context, cache);
                }

                if (callback != null) {
                    callback.onComplete();
                }
            }
        };
        if (asyncFetch) {
            // 异步后台获取
            executor.execute(runnable);
        } else {
            // 同线程获取
            runnable.run();
        }
    }

    /**
     * 计算脏的KEY，那些过期的或需要刷新的
     */
    private Set<String> collectStaleKeys(String key) {
        // Example: the cache holds "a" (ttl 1000, expired) and "b" (ttl 0); calling with "c" gives
        // {"c","a"}, and calling with null gives {"a"}.
        Set<String> dirty = new HashSet<String>();

        // An empty cache has nothing to expire, so only the requested key can be stale.
        if (cache.isEmpty()) {
            if (TextUtils.isEmpty(key)) {
                return dirty;
            }
            dirty.add(key);
            return dirty;
        }

        if (!TextUtils.isEmpty(key) && !cache.containsKey(key)) {
            // 本地缓存中没有找到此naveService
            dirty.add(key);
        }

        // 遍历cache中所有过期对象
        long current = System.currentTimeMillis();
        for (Map.Entry<String, ConfigEntry> o : cache.entrySet()) {
            final ConfigEntry entry = o.getValue();
            if (entry.ttl > 0 && Math.abs(current - entry.startTime) >= entry.ttl) {
                // 过期了，且过期时间必须大于0
                dirty.add(o.getKey());
            }
        }

        return dirty;
    }

    /**
     * On a miss, loads just this service from the local file and merges it in. The result is still
     * null when the file lacks it, and the next getEntry reads the file again.
     */
    public ConfigEntry getEntry(String service) {
        ConfigEntry conf = cache.get(service);
        if (conf == null) {
            // 在本地存储中找
            Map<String, ConfigEntry> result = storage.loadSettings(context, service);
            mergeIntoCache(result);
            conf = cache.get(service);
        }
        return conf;
    }

    public void setApplication(Application application) {
        if (application == null) {
            return;
        }
        this.context = application.getApplicationContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void refresh(final String key, final SyncCallback callback) {
        Set<String> NaveServices = collectStaleKeys(key);
        fetch(NaveServices, callback, true);
    }

    public void setEnabled(boolean enabled) {
        fetcher.setEnabled(enabled);
    }

    //refresh stale keys in the background, do not block
    public void refreshAsync(String key) {
        Set<String> NaveServices = collectStaleKeys(key);
        fetch(NaveServices, null, true);
    }
    public void refreshBlocking(String key) {
        Set<String> NaveServices = collectStaleKeys(key);
        fetch(NaveServices, null, false);
    }

    /**
     * Sets the same key on the fetcher and on local storage, where it is the encryption key and a
     * precondition for any file access.
     */
    public void invalidate(String key) {
        storage.setKey(key);
        fetcher.setKey(key);
    }

    public void markUsed(String key) {
        fetcher.markUsed(key);
    }

    public void markFailed(String key) {
        fetcher.markFailed(key);
    }
}
