/*
 * Base for settings stores: keeps namespace, file name and key, and lets callers ask for services
 * by name instead of by Set.
 */
package com.alibaba.sdk.android.settings.storage;

import android.content.Context;

import com.alibaba.sdk.android.settings.service.ConfigEntry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class SettingsStorage {
    protected String namespace;
    protected String fileName;
    protected String key;

    public SettingsStorage(String namespace, String fileName) {
        this.namespace = namespace;
        this.fileName = fileName;
    }

    public abstract Map<String, ConfigEntry> loadSettings(Context context, Set<String> namespace);

    /**
     * Null or zero names return null without calling the Set version, whereas an empty Set there
     * means every service.
     */
    public Map<String, ConfigEntry> loadSettings(Context context, String... key) {
        if (key == null || key.length <= 0) {
            return null;
        }
        Set<String> set = new HashSet<String>();
        Collections.addAll(set, key);
        return loadSettings(context, set);
    }

    public void setKey(String appKey) {
        key = appKey;
    }
}
