/*
 * Installs thread, VM and performance detection policies once per plugin instance and keeps a
 * per-type sampling table, ratioMap, that can be replaced at runtime. bind needs a context; on the
 * first call it loads the table from preferences or a built-in default, registers a remote-config
 * listener, and then installs the policies. Remote values go through parseFilterConfigs and are
 * written back to preferences only when parsing succeeds, so a cached string is one that produced
 * a table. HaAdapter's debug flag decides whether each policy also adds log penalties.
 */
package com.alibaba.ha.adapter.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ha.adapter.HaAdapter;
import com.alibaba.ha.adapter.Plugin;
import com.alibaba.ha.adapter.service.model.ServiceInfo;
import com.alibaba.ha.monitor.Monitor;
import com.alibaba.ha.monitor.MonitorParams;
import com.alibaba.sdk.android.service.ResultCallback;
import com.alibaba.sdk.android.service.SdkFactory;
import com.taobao.monitor.olympic.OlympicPerformanceCompat;
import com.taobao.monitor.olympic.OlympicThreadCompat;
import com.taobao.monitor.olympic.OlympicVmCompat;
import com.taobao.monitor.olympic.common.ActivityManagerProxy;
import com.taobao.monitor.olympic.common.Global;
import com.taobao.monitor.olympic.logger.Logger;
import com.taobao.monitor.olympic.plugins.strictmode.ViolationSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OlympicPlugin implements Monitor {

    /**
     * Set by the first bind that has a context; if loading or policy setup then throws, the
     * exception is logged but the flag stays true, so setup is not retried.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Maps a filter type to its parsed ratio pair; each successful parse replaces the whole map
     * rather than editing it, and it stays null until the first success.
     */
    public Map<String, ServiceInfo> ratioMap = null;
    @Override
    public String getTag() {
        return Plugin.olympic.name();
    }

    @Override
    public void bind(final MonitorParams param) {
        Context context = param.context;
        // Returning here leaves initialized false, so a later bind with a context can still run
        // setup.
        if (context == null) {
            Log.i("AliHaAdapter", "init olympic failed. context is null.");
            return;
        }

        try {
            if (initialized.compareAndSet(false, true)) {
                loadSamplingRate(param);
                initPolicies(context,param.initSelect);
            }
        } catch (Exception e) {
            Log.i("AliHaAdapter", "init olympic exception. " + e.getMessage());
        }
    }

    private void initPolicies(Context ctx,boolean initSelect) {
        Global.instance().setContext(ctx);
        ActivityManagerProxy.instance(initSelect);
        Logger.setDebug(HaAdapter.getInstance().isDebug());
        // The observer body is empty, so violations delivered to it are dropped by this plugin.
        ViolationSubject.instance().setObserver(new ViolationSubject.Observer() {

            @Override
            public void onViolation(String exception) {

            }
        });

        OlympicThreadCompat.Policy.Builder olympicThreadBuilder = new OlympicThreadCompat.Policy.Builder()
                .detectCustomSlowCalls()
                .detectResourceMismatches()
                .detectUnbufferedIo();
        // The log penalty is added only in debug mode; without it the builder keeps just the
        // detections chosen above, and the same rule applies to the VM and performance policies
        // below.
        if (HaAdapter.getInstance().isDebug()) {
            olympicThreadBuilder.penaltyLog();
        }

        OlympicThreadCompat.setPolicy(olympicThreadBuilder.build());

        OlympicVmCompat.Policy.Builder olympicVmPolicy = new OlympicVmCompat.Policy.Builder();
        olympicVmPolicy.detectNonSdkApiUsage()
                .detectContentUriWithoutPermission()
                .detectLeakedClosableObjects()
                .detectLeakedRegistrationObjects()
                .detectLeakedSqlLiteObjects();
        if (HaAdapter.getInstance().isDebug()) {
            olympicVmPolicy.penaltyLog();
        }
        OlympicVmCompat.setPolicy(olympicVmPolicy.build());

        OlympicPerformanceCompat.Policy.Builder olympicPerformancePolicy = new OlympicPerformanceCompat.Policy.Builder();
        olympicPerformancePolicy.detectActivityLeaked()
                .detectMainThreadBlocked()
                .detectMultiBindService()
                .detectMultiRegisterReceiver()
                .detectOverBitmap();
        if (HaAdapter.getInstance().isDebug()) {
            olympicPerformancePolicy.penaltyLog();
        }
        OlympicPerformanceCompat.setPerformancePolicy(olympicPerformancePolicy.build());
    }

    private void loadSamplingRate(final MonitorParams params) {
        // Uses the same preferences file and key that the update listener writes, so the last
        // remote value that parsed successfully is what gets loaded on a later start.
        SharedPreferences sp= params.context.getSharedPreferences("emas_crash_sample", Context.MODE_PRIVATE);

        // Used only when nothing is cached: five types, each with a two-element ratio array,
        // matching the shape parseFilterConfigs accepts.
        String cache = sp.getString("crash_sampling_rate", "{\"filterConfigs\":[{\"type\":\"HA_RESOURCE_LEAK\",\"ratio\":[1000,1]},{\"type\":\"HA_MAIN_THREAD_IO\",\"ratio\":[500,1]},{\"type\":\"HA_BIG_BITMAP\",\"ratio\":[200,1]},{\"type\":\"HA_MAIN_THREAD_BLOCK\",\"ratio\":[100,1]},{\"type\":\"HA_MEM_LEAK\",\"ratio\":[50,1]}]}");

        // The boolean result is ignored; if the cached string fails to parse, ratioMap keeps its
        // previous value, which is null on the first load.
        parseFilterConfigs(cache);

        registerSamplingListener(params);
    }

    private void registerSamplingListener(final MonitorParams params) {
        // Remote config is keyed by the app secret and the crash namespace, and the listener
        // watches the same key name used for the preferences entry.
        SdkFactory sdkFactory = SdkFactory.create(params.appSecret,"crash");
        sdkFactory.setChannel(params.channel).setContext(params.context).setApplication(params.application);
        sdkFactory.registerListener("crash_sampling_rate", String.class, new ResultCallback<String>() {
            @Override
            public void onUpdate(String key, String value) {
                // Empty or null updates are ignored and leave both the table and the cache
                // unchanged.
                if (!TextUtils.isEmpty(value)) {
                    boolean flag = applySamplingRate(OlympicPlugin.this,value);
                    // Persisting only on success keeps an unparsable remote value from replacing a
                    // good cached one.
                    if(flag){
                        SharedPreferences sp= params.context.getSharedPreferences("emas_crash_sample", Context.MODE_PRIVATE);
                        sp.edit().putString("crash_sampling_rate",value).apply();
                    }
                }
            }

            @Override
            public void onReset() {

            }
        });
    }


    /**
     * Static entry point that applies a rate string to the given plugin; it returns true only when
     * that plugin's table was replaced.
     */
    public static boolean applySamplingRate(OlympicPlugin plugin,String cache) {
        return plugin.parseFilterConfigs(cache);
    }

    private boolean parseFilterConfigs(String cache) {
        if (TextUtils.isEmpty(cache)) {
            return false;
        }
        JSONArray ratios = null;
        try {
            JSONObject jsonObject = new JSONObject(cache);
            ratios = jsonObject.optJSONArray("filterConfigs");
            // A missing or empty filterConfigs array returns false and keeps the previous table.
            if (ratios != null && ratios.length() > 0) {
                Map<String, ServiceInfo> tempRatios = new HashMap<String, ServiceInfo>();
                for (int i = 0; i != ratios.length(); ++i) {
                    JSONObject item = ratios.optJSONObject(i);
                    if (item != null) {
                        String type = item.optString("type");
                        JSONArray values = item.optJSONArray("ratio");
                        // Items without a type or ratio array, or whose array is not exactly two
                        // long, are skipped without failing the parse; for example type
                        // HA_BIG_BITMAP with ratio [200,1] becomes max 200, count 1, min 0 and
                        // name [200,1].
                        if (!TextUtils.isEmpty(type) && values != null) {
                            if (values.length() == 2) {
                                ServiceInfo serviceInfo = new ServiceInfo();
                                serviceInfo.name = values.toString();
                                // A non-numeric element makes getInt throw, which abandons the
                                // whole parse and keeps the old table; a repeated type overwrites
                                // the earlier entry in tempRatios.
                                serviceInfo.max = values.getInt(0);
                                serviceInfo.count = values.getInt(1);
                                serviceInfo.min = 0;
                                tempRatios.put(type, serviceInfo);
                            }
                        }
                    }
                }
                // The map is swapped in whole, so a non-empty array whose items were all skipped
                // still installs an empty map and returns true.
                ratioMap = tempRatios;
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

}
