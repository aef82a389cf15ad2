/*
 * Holds one service's configuration record: its JSON conf, a time-to-live, the time it was fetched
 * and a type tag. fromJson and toJson convert it to and from the objects that LocalSettingsStorage
 * keeps in its file.
 */
package com.alibaba.sdk.android.settings.service;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存储的当个service配置数据
 */
public class ConfigEntry {
    private int type;
    String service;
    /**
     * Milliseconds, compared with currentTimeMillis minus startTime; zero or less means the entry
     * never expires and is not written to disk.
     */
    public long ttl = 0;
    public JSONObject conf;
    public long startTime = 0;

    public ConfigEntry(String service, int type) {
        this.service = service;
        this.type = type;
    }

    /**
     * Returns null for null input or a missing or empty service; absent ttl and startTime become
     * 0, and every parsed entry gets type 1.
     */
    public static ConfigEntry fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        String service = obj.optString("service");
        long ttl = obj.optLong("ttl");
        JSONObject conf = obj.optJSONObject("conf");
        long startTime = obj.optLong("startTime");
        if (TextUtils.isEmpty(service)) {
            return null;
        }

        ConfigEntry entry = new ConfigEntry(service, 1);
        entry.ttl = ttl;
        entry.conf = conf;
        entry.startTime = startTime;
        return entry;
    }

    public String getService() {
        return service;
    }

    public int getType() {
        return type;
    }

    public JSONObject toJson() {
        if (conf == null || TextUtils.isEmpty(service)) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("service", service);
            json.put("ttl", ttl);
            json.put("conf", conf);
            if (startTime > 0) {
                json.put("startTime", startTime);
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
