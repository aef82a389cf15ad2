/*
 * Counts started Activities to tell when the app moves between foreground and background, and
 * relays Activity lifecycle events to registered listeners. onActivityStarted cancels any pending
 * background check, increments the count and fires onForeground only on the first start after
 * background. When onActivityStopped brings the count to zero, it schedules a BackgroundCheckTask
 * one second later on a new Timer. If another Activity starts within that second, the timer is
 * cancelled and no background event fires. Registration and every listener loop share
 * listenersLock.
 */
package com.alibaba.ha.adapter.service.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理ActivityLifecycleCallback
 * 处理 activity 的生命周期回调.
 */
public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks {

    public static String TAG = "AliHaAdapter.AppStatusMonitor";

    public static AppStatusMonitor instance;

    public int activityCount = 0;
    public boolean foreground = false;
    public Object timerLock = new Object();
    public Timer timer = null;
    public TimerTask stopTask;

    public List<LifecycleListener> listeners = new LinkedList<>();
    public Object listenersLock = new Object();

    /**
     * Lazily creates the single instance. Synchronization keeps concurrent first calls from
     * building two monitors.
     */
    public synchronized static AppStatusMonitor getInstance() {
        if (instance == null) {
            instance = new AppStatusMonitor();
        }

        return instance;
    }

    public void addListener(LifecycleListener listener) {
        if (listener != null) {
            synchronized (listenersLock) {
                listeners.add(listener);
            }
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared and the next stop creates a
     * fresh one.
     */
    private void cancelTimer() {
        synchronized (timerLock) {
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (listenersLock) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (listenersLock) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (listenersLock) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (listenersLock) {
            for (LifecycleListener listener : listeners) {
                listener.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        synchronized (listenersLock) {
            for (LifecycleListener listener : listeners) {
                listener.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

        cancelTimer();
        activityCount++;
        // foreground starts false, so the very first Activity start also fires onForeground.
        if (!foreground) {
            synchronized (listenersLock) {
                for (LifecycleListener listener : listeners) {
                    listener.onForeground();
                }
            }
        }
        foreground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // Only the transition to zero starts the one-second delay. Stops that leave other
        // Activities started do nothing further.
        if (activityCount == 0) { // 这里获取切换至后台。
            cancelTimer();
            stopTask = new BackgroundCheckTask();
            // The previous Timer was just cancelled, so each background check gets its own Timer
            // thread.
            timer = new Timer();
            timer.schedule(stopTask, 1000);
        }
    }

    public class BackgroundCheckTask extends TimerTask {
        private BackgroundCheckTask() {}

        @Override
        public void run() {
            // Runs on the Timer thread, not the main thread, so listeners receive onBackground off
            // the main thread.
            foreground = false;
            synchronized (listenersLock) {
                for (LifecycleListener listener : listeners) {
                    listener.onBackground();
                }
            }
        }
    }
}
