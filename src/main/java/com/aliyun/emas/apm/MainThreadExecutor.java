/*
 * Runs tasks on the main thread by posting them to a Handler bound to the main Looper.
 * Handler.post queues every task, so even a call from the main thread runs it later, not inline.
 */
package com.aliyun.emas.apm;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {

    INSTANCE;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        mainHandler.post(runnable);
    }

}
