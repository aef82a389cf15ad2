/*
 * Lays out the memory monitor's directories under the app's private files directory.
 * .mem.monitor/javaLeak holds a reports folder and an open-sessions folder, and open-sessions gets
 * one subfolder per session ID. All four base directories are created at construction.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.content.Context;

import java.io.File;

public class FileStore {

    private final File rootDir;
    private final File javaLeakDir;
    private final File reportsDir;
    private final File openSessionsDir;

    public FileStore(Context context) {
        rootDir = ensureDirectory(new File(context.getFilesDir(), ".mem.monitor"));
        javaLeakDir = ensureDirectory(new File(rootDir, "javaLeak"));
        reportsDir = ensureDirectory(new File(javaLeakDir, "reports"));
        openSessionsDir = ensureDirectory(new File(javaLeakDir, "open-sessions"));
    }

    /**
     * A plain file standing where a directory is expected is deleted first, then the directory is
     * created. The method is synchronized, so concurrent callers on the same path run one after
     * another.
     */
    private static synchronized File ensureDirectory(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                return file;
            }
            file.delete();
        }
        file.mkdirs();
        return file;
    }

    public File getReportsDir() {
        return reportsDir;
    }

    /**
     * Creates the session directory on each call if it is missing, so callers can write into it
     * directly.
     */
    public File getSessionDir(String sessionId) {
        return ensureDirectory(new File(openSessionsDir, sessionId));
    }


    /**
     * Only the parent directory is created; the file itself is left to whoever writes it.
     */
    public File getSessionFile(String sessionId, String fileName) {
        return new File(getSessionDir(sessionId), fileName);
    }

    public File getOpenSessionsDir() {
        return openSessionsDir;
    }
}
