/*
 * Fans each activity lifecycle event, plus app foreground and background events, out to every
 * registered LifecycleListener in registration order from one process-wide instance. Every
 * dispatch method must run on the main thread and throws IllegalStateException elsewhere.
 * addListener may be called from any thread and moves the registration onto the main thread.
 * Registration copies the list instead of changing it, so a dispatch loop already running keeps
 * iterating its own list. Two counters change only in dispatchStarted and dispatchStopped, and
 * listeners called from those methods see the updated values.
 */
package com.alibaba.ha.monitor.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 生命周期监听转发器。
 */
public class LifecycleDispatcher {

    /**
     * Replaced, never changed in place, by addListener; a listener added later receives only
     * events dispatched after the replacement.
     */
    private ArrayList<LifecycleListener> listeners = new ArrayList<>();

    /**
     * Incremented in dispatchStarted and decremented in dispatchStopped; for example, start A,
     * start B, stop A gives 1.
     */
    private int startedCount = 0;
    /**
     * Only ever incremented. In the same sequence it reaches 2, and a later restart of A makes it
     * 3 while startedCount returns to 2.
     */
    private int startCount = 0;

    /**
     * Private, so the holder's INSTANCE is the only instance.
     */
    private LifecycleDispatcher() {
    }

    public static LifecycleDispatcher getInstance() {
        // The JVM initializes the holder class on the first getInstance call, which creates
        // INSTANCE once and publishes it to all threads.
        return InstanceHolder.INSTANCE;
    }

    public void dispatchBackground(Activity activity) {
        // Checked before any listener runs, so a call off the main thread notifies nobody.
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onBackground(activity);
        }
    }

    public void dispatchForeground(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onForeground(activity);
        }
    }

    public void dispatchPreCreated(Activity activity, Bundle savedInstanceState) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPreCreated(activity, savedInstanceState);
        }
    }

    public void dispatchCreated(Activity activity, Bundle savedInstanceState) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void dispatchPostCreated(Activity activity, Bundle savedInstanceState) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPostCreated(activity, savedInstanceState);
        }
    }

    public void dispatchPreStarted(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPreStarted(activity);
        }
    }

    public void dispatchStarted(Activity activity) {
        ensureMainThread();
        // Counters change before the loop, so listeners, including the onForeground dispatched
        // afterwards, read the new values.
        startedCount++;
        startCount++;
        for (LifecycleListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    public void dispatchPostStarted(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPostStarted(activity);
        }
    }

    public void dispatchPreResumed(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPreResumed(activity);
        }
    }

    public void dispatchResumed(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    public void dispatchPostResumed(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPostResumed(activity);
        }
    }

    public void dispatchPrePaused(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPrePaused(activity);
        }
    }

    public void dispatchPaused(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    public void dispatchPostPaused(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPostPaused(activity);
        }
    }

    public void dispatchPreStopped(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPreStopped(activity);
        }
    }

    public void dispatchStopped(Activity activity) {
        ensureMainThread();
        // Decremented before the loop, mirroring dispatchStarted.
        startedCount--;
        for (LifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    public void dispatchPostStopped(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPostStopped(activity);
        }
    }

    public void dispatchPreSaveInstanceState(Activity activity, Bundle outState) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPreSaveInstanceState(activity, outState);
        }
    }

    public void dispatchSaveInstanceState(Activity activity, Bundle outState) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    public void dispatchPostSaveInstanceState(Activity activity, Bundle outState) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPostSaveInstanceState(activity, outState);
        }
    }

    public void dispatchPreDestroyed(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPreDestroyed(activity);
        }
    }

    public void dispatchDestroyed(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    public void dispatchPostDestroyed(Activity activity) {
        ensureMainThread();
        for (LifecycleListener listener : listeners) {
            listener.onActivityPostDestroyed(activity);
        }
    }

    public void addListener(final LifecycleListener listener) {
        // Off the main thread the add is posted and happens later. Events dispatched in between
        // miss this listener, and addListener returns before it is registered.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Copy-then-add lets a listener register another listener from inside a dispatch
                // callback. The running for-each keeps the old list instead of failing with
                // ConcurrentModificationException, and the new listener starts with the next
                // event.
                listeners = new ArrayList<>(listeners);
                listeners.add(listener);
            }
        });
    }

    /**
     * 返回已启动且未停止的activity数量。
     *
     * @return 已启动且未停止的activity数量
     */
    public int getStartedCount() {
        return startedCount;
    }

    /**
     * 返回activity start总数量。
     *
     * @return 总数量
     */
    public int getStartCount() {
        return startCount;
    }

    private void ensureMainThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            // Thrown without a message when a dispatch method runs on a thread other than the main
            // looper's.
            throw new IllegalStateException();
        }
    }

    private boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void runOnMainThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            // A Handler bound to the main looper runs the runnable on a later pass of the main
            // message queue.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static class InstanceHolder {
        private static LifecycleDispatcher INSTANCE = new LifecycleDispatcher();
    }
}
