/*
 * Maps each Plugin enum constant to a new instance of its matching Monitor implementation,
 * creating a fresh object on every call. Any constant without a case falls to the default branch,
 * which logs a warning and returns null, so callers must check the result.
 */
package com.alibaba.ha.adapter.a.plugin;

import android.util.Log;

import com.alibaba.ha.adapter.Plugin;
import com.alibaba.ha.adapter.plugins.ApmPlugin;
import com.alibaba.ha.adapter.plugins.CrashReporterPlugin;
import com.alibaba.ha.adapter.plugins.NetworkMonitorPlugin;
import com.alibaba.ha.adapter.plugins.OlympicPlugin;
import com.alibaba.ha.adapter.plugins.TlogPlugin;
import com.alibaba.ha.adapter.plugins.UtPlugin;
import com.alibaba.ha.adapter.plugins.WatchPlugin;
import com.alibaba.ha.monitor.Monitor;

public class PluginFactory {

    /**
     * Switching on a null plugin throws NullPointerException before any case runs, so the default
     * branch only covers non-null constants without a case.
     */
    public static Monitor create(Plugin plugin) {
        Monitor monitor = null;
        switch (plugin) {
            case ut:
                monitor = new UtPlugin();
                break;
            case tlog:
                monitor = new TlogPlugin();
                break;
            case watch:
                monitor = new WatchPlugin();
                break;
            case crashreporter:
                monitor = new CrashReporterPlugin();
                break;
            case apm:
                monitor = new ApmPlugin();
                break;
            case networkmonitor:
                monitor = new NetworkMonitorPlugin();
                break;
            case olympic:
                monitor = new OlympicPlugin();
                break;
            default:
                Log.w("AliHaAdapter", "plugin not exist! ");
                break;
        }
        return monitor;
    }
}
