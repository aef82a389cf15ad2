/*
 * Public entry point of the memory monitor. It is built once through create, which passes the
 * session, settings, user, reporter and logger to the MemMonitor singleton and starts it.
 * Afterwards callers look it up from ApmContext to attach custom key/value pairs, which are stored
 * as strings in CustomKeyStore, or to request a thread rule refresh.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.text.TextUtils;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.events.Subscriber;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.user.UserProvider;

import java.util.Objects;

public class ApmMemMonitor {

    public static ApmMemMonitor getInstance() {
        ApmMemMonitor apm =  ApmContext.getInstance().get(ApmMemMonitor.class);
        // Throws NullPointerException with this message when the context holds no ApmMemMonitor,
        // instead of returning null.
        Objects.requireNonNull(apm, "ApmMemMonitor component is not present.");
        return apm;
    }

    public void setCustomKey(String key, String value) {
        // A null or empty value is stored as the empty string, so this overload never passes null
        // to the store.
        CustomKeyStore.INSTANCE.addCustomKey(key, TextUtils.isEmpty(value) ? "" : value);
    }

    /**
     * The other overloads store the Java string form of the value; for example, true becomes
     * "true" and 1.5f becomes "1.5".
     */
    public void setCustomKey(String key, boolean value) {
        CustomKeyStore.INSTANCE.addCustomKey(key, Boolean.toString(value));
    }

    public void setCustomKey(String key, int value) {
        CustomKeyStore.INSTANCE.addCustomKey(key, Integer.toString(value));
    }

    public void setCustomKey(String key, float value) {
        CustomKeyStore.INSTANCE.addCustomKey(key, Float.toString(value));
    }

    public void setCustomKey(String key, double value) {
        CustomKeyStore.INSTANCE.addCustomKey(key, Double.toString(value));
    }

    public void setCustomKey(String key, long value) {
        CustomKeyStore.INSTANCE.addCustomKey(key, Long.toString(value));
    }

    public void triggerMemAnalysis() {
        MemMonitor.getInstance().refreshThreadRule();
    }

    private ApmMemMonitor() {}

    static ApmMemMonitor create(ApmContext interConfig,
                                 ApmSession apmSession,
                                 SettingProvider settingProvider,
                                 Subscriber subscriber,
                                 Reporter reporter,
                                 UserProvider userProvider,
                                 ApmOptions options,
                                 Logger apmLogger) {
        ApmMemMonitor crashReporting = new ApmMemMonitor();
        crashReporting.initialize(interConfig, apmSession, settingProvider, reporter, userProvider, options, apmLogger);
        return crashReporting;
    }

    private void initialize(ApmContext config,
                            ApmSession apmSession,
                            SettingProvider settingProvider,
                            Reporter reporter,
                            UserProvider userProvider,
                            ApmOptions options,
                            Logger logger) {
        FileStore fileStore = new FileStore(config.getOptions().getApplication());
        // Loggers are set on both key singletons before monitoring begins, so they are already in
        // place when startMonitor runs.
        CustomKeyStore.INSTANCE.setLogger(logger);
        CustomKeyRegistry.INSTANCE.setLogger(logger);
        MemMonitor.getInstance().startMonitor(config.getOptions().getApplication(), apmSession.getSessionId(), fileStore, 
                settingProvider, userProvider, options, logger, reporter);
    }
}
