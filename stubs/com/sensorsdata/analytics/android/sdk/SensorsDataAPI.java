// Stand-in for the Sensors Analytics Android SDK (not served by any registry): keeps the login id, the
// super properties and the tracked events in memory; nothing is sent anywhere.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private String loginId;
    private final JSONObject superProperties = new JSONObject();
    /** Each tracked event as "name:source class". */
    public final List<String> events = new ArrayList<>();

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void registerSuperProperties(JSONObject properties) {
        java.util.Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                superProperties.put(key, properties.opt(key));
            } catch (org.json.JSONException ignored) {
            }
        }
    }

    public synchronized void track(String event, Object source) {
        events.add(event + ":" + (source == null ? "" : source.getClass().getName()));
    }
}
