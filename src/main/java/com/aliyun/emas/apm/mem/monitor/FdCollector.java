/*
 * Counts the process's open file descriptors by listing the entries in /proc/self/fd. The latest
 * count is kept in a lazily created singleton.
 */
package com.aliyun.emas.apm.mem.monitor;

import java.io.File;

public class FdCollector {

    private CountValue fdStat;

    private abstract static class FdCollectorHolder {
        private static final FdCollector instance = new FdCollector();
    }

    public static FdCollector getInstance() {
        return FdCollector.FdCollectorHolder.instance;
    }

    private FdCollector() {

    }

    /**
     * Null until refresh has run once.
     */
    public CountValue getFdStat() {
        return fdStat;
    }

    public void refresh() {
        File[] fdFiles = new File("/proc/self/fd").listFiles();
        // listFiles returns null when the directory cannot be read, and that is recorded as a
        // count of zero.
        if (fdFiles == null) {
            this.fdStat = new CountValue(0);
        } else {
            this.fdStat = new CountValue(fdFiles.length);
        }
    }
}
