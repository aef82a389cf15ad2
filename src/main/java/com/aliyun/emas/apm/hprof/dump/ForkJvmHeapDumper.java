/*
 * Writes a JVM heap dump to a given path through native code, using one shared instance that loads
 * its native library lazily. Each dump call first makes sure the library is loaded and
 * initialized, then rejects a null or empty path and hands the path to the native fork-based dump.
 */
package com.aliyun.emas.apm.hprof.dump;

import android.text.TextUtils;
import android.util.Log;

/**
 * fork 进程进行 dump 文件
 */
public class ForkJvmHeapDumper {
    private boolean loaded;

    /**
     * Loads and initializes at most once; after a failed load the flag stays false, so the next
     * dump call tries again.
     */
    private void loadNativeLibrary() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary("emas-hprof-dump");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("Apm", "load emas-hprof-dump failed", e);
        }
        if (loaded) {
            nativeInit();
        }
    }

    public static ForkJvmHeapDumper getInstance() {
        return ForkJvmHeapDumperHolder.instance;
    }

    public synchronized boolean dump(String path) {
        loadNativeLibrary();
        if(!loaded) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return forkDump(path, true);
    }

    private ForkJvmHeapDumper() {

    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance once under the JVM's class-initialization guarantee.
     */
    private abstract static class ForkJvmHeapDumperHolder {
        private static final ForkJvmHeapDumper instance = new ForkJvmHeapDumper();
    }

    private native void nativeInit();
    private native boolean forkDump(String path, boolean skipStackTrace);
}
