/*
 * Runs the memory monitor's three timed jobs on its background looper. Sampling calls
 * MemMonitor.trackMemProblem and re-arms itself while nothing has fired and no dump has happened.
 * The report job collects the session IDs that already have report files and starts
 * JavaLeakService. The history job prunes leftover open-session folders and starts
 * HeapAnalysisService for the remaining ones. Both jobs share MemMonitor's analyzedSessions; the
 * report job is due half a second earlier and fills the set that the history job reads.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.mem.monitor.javaleak.analysis.HeapAnalysisService;
import com.aliyun.emas.apm.mem.monitor.javaleak.send.JavaLeakService;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

class MonitorHandler extends Handler {

    /**
     * Message codes. MemMonitor removes pending messages with a code before re-sending it, so at
     * most one of each is queued.
     */
    static final int EVENT_SAMPLE = 1;
    static final int EVENT_REPORT = 2;
    static final int EVENT_ANALYSIS_HISTORY_DUMP = 3;

    final MemMonitor memMonitor;
    final FileStore fileStore;
    final Logger logger;

    MonitorHandler(MemMonitor memMonitor, Looper looper, FileStore fileStore, Logger logger) {
        super(looper);
        this.memMonitor = memMonitor;
        this.fileStore = fileStore;
        this.logger = logger;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_SAMPLE:
                // Once a session has been dumped, sampling is not re-armed.
                if (memMonitor.dumped) {
                    memMonitor.cancelSample();
                    break;
                }

                boolean shouldContinue = memMonitor.trackMemProblem();
                if (shouldContinue) {
                    memMonitor.scheduleSample();
                } else {
                    memMonitor.cancelSample();
                }
                break;
            case EVENT_REPORT:
                // Report file names become session IDs by cutting at the first dot, so "abc.hprof"
                // becomes "abc"; names without a dot are used whole. The set is replaced rather
                // than merged.
                File[] files = fileStore.getReportsDir().listFiles();

                // With no report files, analyzedSessions is left as it was, possibly null.
                if (files == null || files.length <= 0) {
                    break;
                }

                memMonitor.analyzedSessions = new HashSet();
                for (File file : files) {
                    String sessionId = file.getName();
                    if (sessionId.contains(".")) {
                        sessionId = sessionId.substring(0, sessionId.indexOf('.'));
                    }
                    memMonitor.analyzedSessions.add(sessionId);
                }

                logger.i("exist " + files.length + " java memory data, start to report");
                JavaLeakService.Companion.start(memMonitor.appContext, memMonitor.sessionId, true);
                break;
            case EVENT_ANALYSIS_HISTORY_DUMP:
                File[] sessions = fileStore.getOpenSessionsDir().listFiles();
                if (sessions == null || sessions.length <= 0) {
                    logger.d("no history open session need to analysis");
                    break;
                }

                // Sorted oldest first, so when more than six unanalyzed sessions exist, the six
                // oldest are kept and the newer ones are deleted. Already-analyzed sessions are
                // deleted and do not count toward the six. For example, with eight unanalyzed
                // folders, the two newest are deleted.
                List<File> sessionDirs = new ArrayList<>(Arrays.asList(sessions));
                Collections.sort(sessionDirs, (a, b) -> compareByModified(a, b));
                // 保留最多6个未分析的session, 其余删除
                int count = 0;
                for (int i = 0; i < sessionDirs.size(); i++) {
                    File sessionDir = sessionDirs.get(i);
                    if (count < 6) {
                        if (memMonitor.analyzedSessions != null
                                && memMonitor.analyzedSessions.contains(sessionDir.getName())) {
                            logger.d("delete session=" + sessionDir.getName() + " as has been analysis");
                            FileUtils.INSTANCE.delete(sessionDir);
                        } else {
                            count++;
                        }
                    } else {
                        logger.d("the number of open session exceeds 6, delete session=" + sessionDir.getName());
                        FileUtils.INSTANCE.delete(sessionDir);
                    }
                }

                logger.i("exist " + count + " history open session");
                // rule2 stays null when settings return no EventRule2, and it is passed on as is.
                if (count > 0) {
                    EventRule rule = memMonitor.settings.getEventRuleSync("mem_leak");
                    EventRule2 rule2 = null;
                    if (rule instanceof EventRule2) {
                        rule2 = ((EventRule2) rule);
                    }

                    HeapAnalysisService.Companion.start(memMonitor.appContext, rule2, memMonitor.sessionId, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ascending by lastModified; ties keep their listing order because Collections.sort is stable.
     */
    private static int compareByModified(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
