/*
 * Process-wide Java memory monitor. startMonitor requires the main process and an SDK level of 36
 * or below, registers MemoryRuleTransform and fetches the mem_leak rule asynchronously.
 * startSession then runs once: it starts a background HandlerThread with a MonitorHandler and
 * queues sampling, reporting and history analysis. Each sample takes a heap snapshot and walks the
 * trigger rules. The first rule that fires may, subject to the sample rate, dump the session: side
 * files describing the device, keys, user, network, memory, SDK and app, then a heap dump and heap
 * analysis. The dumped flag and analyzedSessions are shared with MonitorHandler.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.hprof.dump.ForkJvmHeapDumper;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.mem.monitor.javaleak.analysis.HeapAnalysisService;
import com.aliyun.emas.apm.report.AppInfo;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.user.UserProvider;
import com.aliyun.emas.apm.util.AppUtils;
import com.aliyun.emas.apm.util.FileUtils;
import com.aliyun.emas.apm.util.NetworkUtils;
import com.aliyun.emas.apm.util.ProcessUtils;
import com.aliyun.emas.apm.util.SampleUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class MemMonitor {

    /**
     * Rules are checked in this order on each sample, and the loop stops at the first that fires.
     * Later rules are then not evaluated on that pass, so their consecutive counters and custom
     * keys are not updated.
     */
    private final List<AnalysisTrigger> rules = Collections.unmodifiableList(Arrays.<AnalysisTrigger>asList(
            new ManualTriggerRule(),
            new MemoryUsageRule(),
            new MemoryGrowthRule(),
            new LargeObjectRule(),
            new FdCountRule()));

    /**
     * Started once by startSession. All MonitorHandler work runs here, including rule checks,
     * dumping and the one-second pause after a heap dump.
     */
    private final HandlerThread analysisThread = new HandlerThread("ApmJavaMemMonitor", Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Guards startSession so that only the first enabled rule callback sets up the thread and
     * handler. The schedule methods and refreshThreadRule do nothing until it is true.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * appContext, settings and sessionId are package-visible because MonitorHandler reads them
     * directly.
     */
    Context appContext;
    SettingProvider settings;
    private FileStore monitorFiles;
    String sessionId;
    private Reporter reporter;
    private Handler handler;
    private String channel;

    /**
     * Session IDs that already have report files, rebuilt by MonitorHandler's report job. Stays
     * null until that job finds at least one file.
     */
    Set analyzedSessions;
    /**
     * Set by dumpSession and never cleared in this class, so at most one dump happens per process.
     */
    boolean dumped;
    private Logger logger;
    private UserProvider userProvider;


    public void startMonitor(final Application application,
                             final String sessionId,
                             final FileStore storage,
                             final SettingProvider settings,
                             final UserProvider userProvider,
                             ApmOptions options,
                             final Logger logger,
                             Reporter reporter) {
        this.logger = logger;
        // Secondary processes return before anything other than the logger is set.
        if (!ProcessUtils.isMainProcess(application)) {
            return;
        }

        // SDK levels above 36 are not monitored at all.
        if (Build.VERSION.SDK_INT > 36) {
            logger.i("current version is " + Build.VERSION.SDK_INT + " , above 36, give up start mem monitor");
            return;
        }

        // The transform is registered before fetching, so the fetched rule can come back as an
        // EventRule2, which trackMemProblem requires.
        settings.setTransform("mem_leak", new MemoryRuleTransform());
        settings.getEventRuleAsync("mem_leak").then(rule -> {
            startSession(logger, settings, storage, application, sessionId, reporter, userProvider, options, rule);
        });
    }

    /**
     * Posted to the handler thread, so the flag changes on the same thread that evaluates the
     * rules. It marks every ManualTriggerRule in the list as triggered, and does nothing before
     * startSession has run.
     */
    public void refreshThreadRule() {
        if (!started.get()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AnalysisTrigger rule : rules) {
                    if (!(rule instanceof ManualTriggerRule)) {
                        continue;
                    }
                    ManualTriggerRule manualRule = (ManualTriggerRule) rule;
                    manualRule.setTriggered(true);
                }
            }
        });
    }

    public Reporter getReporter() {
        return reporter;
    }

    private abstract static class MemMonitorHolder {
        /**
         * Created on the first getInstance call through the holder class.
         */
        private static MemMonitor instance = new MemMonitor();
    }

    public static MemMonitor getInstance() {
        return MemMonitorHolder.instance;
    }

    public Logger getLogger() {
        return logger;
    }

    private MemMonitor() {
    }

    private void startSession(Logger logger, SettingProvider settings, FileStore storage, Application application, String sessionId, Reporter reporter, UserProvider userProvider,
                              ApmOptions options, EventRule rule) {
        // A missing or disabled rule leaves the monitor unstarted.
        if (rule == null || !rule.isEnable()) {
            logger.i("mem monitor is disabled, give up start");
            return;
        }

        // compareAndSet turns repeated callbacks into no-ops, so the thread is started only once;
        // calling Thread.start a second time would throw.
        if (started.compareAndSet(false, true)) {
            this.settings = settings;
            this.monitorFiles = storage;
            this.appContext = application.getApplicationContext();
            this.sessionId = sessionId;
            this.reporter = reporter;
            this.userProvider = userProvider;
            this.channel = options.getChannel();

            analysisThread.start();
            // getLooper waits until the started thread has its Looper ready.
            handler = new MonitorHandler(this, analysisThread.getLooper(), storage, logger);

            // From here on, foreground and background transitions re-arm or cancel sampling
            // through AppStateObserver.
            AppLifecycleSubject.getInstance().addObserver(new AppStateObserver(this));
            // The first sample comes after 5 s, the report job after 5.5 s and history analysis
            // after 6 s. This order lets the report job fill analyzedSessions before the history
            // job reads it.
            scheduleSample();
            scheduleReport();
            scheduleHistoryAnalysis();
        }
    }

    private void scheduleHistoryAnalysis() {
        if (!started.get()) {
            return;
        }

        // Removing pending messages first keeps at most one of this kind queued, so repeated calls
        // restart the delay rather than stacking runs.
        handler.removeMessages(MonitorHandler.EVENT_ANALYSIS_HISTORY_DUMP);
        handler.sendEmptyMessageDelayed(MonitorHandler.EVENT_ANALYSIS_HISTORY_DUMP, 6000);
    }

    private void scheduleReport() {
        if (!started.get()) {
            return;
        }

        handler.removeMessages(MonitorHandler.EVENT_REPORT);
        handler.sendEmptyMessageDelayed(MonitorHandler.EVENT_REPORT, 5500);
    }

    final void scheduleSample() {
        if (!started.get()) {
            return;
        }
        // Restarts the 5 s delay. It is called after each sample that found nothing and on every
        // return to the foreground, so samples are at least 5 s apart.
        handler.removeMessages(MonitorHandler.EVENT_SAMPLE);
        handler.sendEmptyMessageDelayed(MonitorHandler.EVENT_SAMPLE, 5000);
    }

    final void cancelSample() {
        if (!started.get()) {
            return;
        }
        // Drops a pending sample; a sample already running still finishes.
        handler.removeMessages(MonitorHandler.EVENT_SAMPLE);
    }

    /**
     * Runs on the handler thread. Returns true to keep sampling and false to stop. It returns
     * false when the rule is not an EventRule2 or when any trigger fires, whether or not a dump
     * follows.
     */
    final boolean trackMemProblem() {
        EventRule rule = settings.getEventRuleSync("mem_leak");
        if (!(rule instanceof EventRule2)) {
            logger.d("cannot get rule, stop track mem leak");
            return false;
        }

        // Taken before the loop because the usage and growth rules read the current and previous
        // snapshots rather than sampling themselves.
        MemoryCollector.getInstance().sample();

        for (AnalysisTrigger trigger : rules) {
            if (trigger.checkThreshold((EventRule2) rule)) {
                logger.i("track mem problem, reason=" + trigger.getReason());

                // Only the dump depends on the sample rate; sampling stops even when the hit is
                // not sampled.
                if (SampleUtils.INSTANCE.hitSample(rule.getSampleRate())) {
                    try {
                        dumpSession((EventRule2) rule);
                    } catch (JSONException e) {
                        logger.d("dump mem failed", e);
                    }
                } else {
                    logger.d("not hit sample, give up dump mem");
                }
                return false;
            }
        }

        return true;
    }

    private void dumpSession(EventRule2 rule) throws JSONException {
        if (dumped) {
            logger.d("has dump in session, give up dump");
            return;
        }

        // Set before any file is written, so a failure partway through still prevents a second
        // attempt.
        dumped = true;
        // One timestamp names every file of this dump, such as <now>.device and <now>.hprof, all
        // inside the session's open-sessions folder.
        long now = System.currentTimeMillis();
        CustomKeyRegistry customKeyRegistry = CustomKeyRegistry.INSTANCE;
        // Added to the registry before the internal keys are written below, so both appear in that
        // file alongside the keys the rules recorded.
        customKeyRegistry.addCustomKey("javaMemSampleRate", Double.toString(rule.getSampleRate()));
        customKeyRegistry.addCustomKey("startedTime", Long.toString(now));

        // device
        File deviceInfoFile = monitorFiles.getSessionFile(sessionId, now + ".device");
        String deviceState = DeviceStateCollector.INSTANCE.collectDeviceState(appContext).toString();
        writeFile(deviceState, deviceInfoFile);

        // custom keys
        File customKeysFile = monitorFiles.getSessionFile(sessionId, now + ".custom-keys");
        String customKeysJson = CustomKeyStore.INSTANCE.toJsonArray().toString();
        writeFile(customKeysJson, customKeysFile);

        // internal keys
        File internalKeysFile = monitorFiles.getSessionFile(sessionId, now + ".internal-keys");
        String internalKeysJson = customKeyRegistry.toJsonArray().toString();
        writeFile(internalKeysJson, internalKeysFile);

        // user info
        File userFile = monitorFiles.getSessionFile(sessionId, now + ".user");
        String userId = userProvider.getUserId();
        String userNick = userProvider.getUserNick();
        // The user file is written only when an id or a nick is present. A JSONException here is
        // ignored and skips only this file.
        if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(userNick)) {
            JSONObject user = new JSONObject();
            try {
                if (!TextUtils.isEmpty(userId)) {
                    user.put("id", userId);
                }

                if (!TextUtils.isEmpty(userNick)) {
                    user.put("nick", userNick);
                }

                writeFile(user.toString(), userFile);
            } catch (JSONException ignore) {
            }
        }

        // network
        writeNetworkInfo(now);

        // memory info
        writeMemoryInfo(now);

        // sdk info
        writeSdkInfo(now);

        // app info
        writeAppInfo(now);

        // hprof
        File hprofFile = monitorFiles.getSessionFile(sessionId, now + ".hprof");
        // The one-second sleep that follows blocks the handler thread before analyzeHeap checks
        // the dump file.
        ForkJvmHeapDumper.getInstance().dump(hprofFile.getAbsolutePath());
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignore) {
        }
        analyzeHeap(hprofFile, rule);
    }

    /**
     * Writes the package name, version name, version code and the channel taken from ApmOptions in
     * startSession.
     */
    private void writeAppInfo(long now) throws JSONException {
        File appFile = monitorFiles.getSessionFile(sessionId, now + ".app");
        AppInfo app = new AppInfo(appContext.getPackageName(),
                AppUtils.INSTANCE.getVersionName(appContext),
                AppUtils.INSTANCE.getVersionCode(appContext),
                channel);
        String appInfo = app.toJson().toString();
        writeFile(appInfo, appFile);
    }

    private void analyzeHeap(File hprofFile, EventRule2 rule) {
        // A missing or empty dump deletes the whole session folder, including the side files just
        // written, so nothing is left for history analysis.
        if (!hprofFile.exists() || hprofFile.length() == 0) {
            FileUtils.INSTANCE.delete(monitorFiles.getSessionDir(sessionId));
            return;
        }

        // The max threshold is compared as stored, with no default. For example, a ratio of 0.7
        // against 0.9 starts analysis and 0.95 does not. While the threshold is unset at -1, no
        // ratio passes, and the session folder stays in open-sessions for a later history-analysis
        // pass.
        float usageRatio = MemoryCollector.getInstance().getCurrent().getUsageRatio();
        if (usageRatio < rule.getUsageMaxThreshold()) {
            logger.d("start analysis heap for session=" + sessionId);
            HeapAnalysisService.Companion.start(appContext, rule, sessionId, false);
        } else {
            logger.d("mem usage is too high(" + usageRatio + "), give up analysis heap for session=" + sessionId);
        }
    }

    /**
     * Identifies this monitor as the reporting SDK, with a fixed name and version.
     */
    private void writeSdkInfo(long now) throws JSONException {
        File sdkFile = monitorFiles.getSessionFile(sessionId, now + ".sdk");
        Sdk sdk = new Sdk("1.0.0", "ApmMemMonitor");
        String sdkInfo = sdk.toJson().toString();
        writeFile(sdkInfo, sdkFile);
    }

    /**
     * If a JSONException occurs, whatever was put before it is still written.
     */
    private void writeNetworkInfo(long now) {
        File networkFile = monitorFiles.getSessionFile(sessionId, now + ".network");
        JSONObject networkObject = new JSONObject();
        try {
            networkObject.put("carrier", NetworkUtils.INSTANCE.getCarrier(appContext));
            networkObject.put("access", NetworkUtils.INSTANCE.getNetworkType(appContext));
        } catch (JSONException e) {
            logger.e("cache network info to file error. errorMsg:" + e.getMessage());
        }

        String networkInfo = networkObject.toString();
        writeFile(networkInfo, networkFile);
    }

    private void writeMemoryInfo(long now) {
        File memoryFile = monitorFiles.getSessionFile(sessionId, now + ".mem");
        JSONObject memDict = new JSONObject();

        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks ActivityManager about this process only; Debug.MemoryInfo reports its figures in
        // kilobytes.
        Debug.MemoryInfo[] pids = am.getProcessMemoryInfo(new int[]{Process.myPid()});
        // With no result, the object stays empty and "{}" is written.
        if (pids != null && pids.length > 0) {
            Debug.MemoryInfo memoryInfo = pids[0];
            Map<String, String> memoryMap;
            StringBuilder memBuilder = new StringBuilder();
            // getMemoryStats needs API 23; on older levels, memoryStat is an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                memoryMap = memoryInfo.getMemoryStats();
                Iterator<Map.Entry<String, String>> iterator = memoryMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    // Each stat becomes one line of key, tab, value.
                    memBuilder.append(next.getKey()).append("\t")
                            .append(next.getValue()).append("\n");
                }
            }

            try {
                memDict.put("dalvikPrivateDirty", memoryInfo.dalvikPrivateDirty);
                memDict.put("dalvikPss", memoryInfo.dalvikPss);
                memDict.put("dalvikSharedDirty", memoryInfo.dalvikSharedDirty);
                memDict.put("nativePrivateDirty", memoryInfo.nativePrivateDirty);
                memDict.put("nativePss", memoryInfo.nativePss);
                memDict.put("nativeSharedDirty", memoryInfo.nativeSharedDirty);
                memDict.put("otherPrivateDirty", memoryInfo.otherPrivateDirty);
                memDict.put("otherPss", memoryInfo.otherPss);
                memDict.put("otherSharedDirty", memoryInfo.otherSharedDirty);
                memDict.put("totalSwappablePss", memoryInfo.getTotalSwappablePss());
                memDict.put("totalSharedDirty", memoryInfo.getTotalSharedDirty());
                memDict.put("totalSharedClean", memoryInfo.getTotalSharedClean());
                memDict.put("totalPss", memoryInfo.getTotalPss());
                memDict.put("totalPrivateDirty", memoryInfo.getTotalPrivateDirty());
                memDict.put("totalPrivateClean", memoryInfo.getTotalPrivateClean());
                memDict.put("memoryStat", memBuilder.toString());
            } catch (JSONException je) {
                logger.e("cache memory info to file error. errorMsg:" + je.getMessage());
            }
        }

        String memoryInfo = memDict.toString();
        writeFile(memoryInfo, memoryFile);
    }

    private void writeFile(String content, File target) {
        // Empty content deletes any existing target instead of writing an empty file.
        if (TextUtils.isEmpty(content)) {
            target.delete();
            return;
        }

        // Overwrites rather than appends. Write errors are ignored, so a failed file is left
        // missing or partial.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(target, false))) {
            writer.write(content);
        } catch (IOException ignore) {
        }
    }
}
