/*
 * Installs itself as the default uncaught-exception handler to log a crash, save or upload the
 * cached logs and then hand the crash to the handler it replaced. start must run first. The cache
 * work runs on a single worker thread that start prestarts, and the earlier handler is called from
 * that thread after the work is done.
 */
package com.evrario.uatu2.monitor;

import com.evrario.uatu2.Uatu2;
import com.evrario.uatu2.cache.memory.Uatu2MemCacheManager;
import com.evrario.uatu2.helper.Uatu2ExtKt;
import com.evrario.uatu2.model.uelog.Uatu2CrashLog;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Uatu2CrashMonitor implements Thread.UncaughtExceptionHandler {
    public static final Uatu2CrashMonitor INSTANCE = new Uatu2CrashMonitor();
    /**
     * Set when the class loads, and used as the reference point for the polling-interval check.
     */
    private static final long startTime = System.currentTimeMillis();
    private static final ThreadPoolExecutor singleThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.SECONDS, new LinkedBlockingDeque<>());
    private static Thread.UncaughtExceptionHandler originDefaultUncaughtExceptionHandler = null;

    private Uatu2CrashMonitor() {
    }

    private void collectException(Thread t, Throwable e) {
        // A null throwable is dropped, and the earlier handler is not called.
        if (null == e) {
            return;
        }
        String exceptionStr = Uatu2ExtKt.logcat(e);
        Uatu2.INSTANCE.log(new Uatu2CrashLog(exceptionStr));
        singleThreadPoolExecutor.execute(() -> {
            // Because of the ||, uploadSync is only tried while the millisecond age is within the
            // polling interval. For example, with an interval of 60000, a crash at 30 s tries the
            // upload, while one at 90 s skips it and writes straight to file.
            if (System.currentTimeMillis() - startTime
                    > Uatu2.INSTANCE.getSetting$lib_android_uatu2_release().getUploadPollingInterval()
                    || Boolean.FALSE.equals(Uatu2MemCacheManager.INSTANCE.uploadSync())) { // 如果距启动已超过上传轮询间隔 或者 日志上锁上传失败，写入本地文件
                Uatu2MemCacheManager.INSTANCE.writeMemToFileSync(false); // 同步写日志到本地文件
            }
            Uatu2MemCacheManager.INSTANCE.writeMemToFileSync(true); // 同步写入到本地文件并上传日志
            // Forwarding happens after the writes so the earlier handler, which may end the
            // process, runs last.
            Thread.UncaughtExceptionHandler originHandler = originDefaultUncaughtExceptionHandler;
            if (originHandler != null) {
                originHandler.uncaughtException(t, e);
            }
        });
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        collectException(t, e);
    }

    public final void start() {
        // Already the default handler: capturing it again would forward each crash to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        // Captured before replacing so that a crash can be passed on.
        originDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        singleThreadPoolExecutor.prestartCoreThread();
    }
}
