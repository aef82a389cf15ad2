/*
 * Keeps a single, process-wide list of lifecycle observers and fans each activity lifecycle
 * callback out to all of them in the order they were added. Observers are added and removed on the
 * main thread, and the change is posted there when it is requested from another thread. The
 * started and stopped callbacks also keep two counters: how many activities are currently started
 * and how many start events have been seen in total. Background and foreground events change no
 * counters here; they are forwarded as received.
 */
package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AppLifecycleSubject {
    /**
     * Raw list that is cast to ArrayList<LifecycleObserver> in each dispatch loop; it only
     * receives LifecycleObserver objects, through addObserverLocked.
     */
    private final ArrayList observers = new ArrayList();
    /**
     * Rises on each started event and falls on each stopped event; starting A and B and then
     * stopping A leaves it at 1.
     */
    private int activeActivityCount = 0;
    /**
     * Only increases, once per started event, so in the same example it reads 2.
     */
    private int totalActivityCount = 0;

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * On the main thread the work runs synchronously before returning; elsewhere it is queued on a
     * new Handler bound to the main looper, so the change lands later and events dispatched in
     * between do not see it.
     */
    private void runOnMainThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * No lock is taken; callers reach this only through runOnMainThread. ArrayList allows
     * duplicates, so adding the same observer twice makes it receive every event twice.
     */
    private void addObserverLocked(LifecycleObserver observer) {
        observers.add(observer);
    }

    public void addObserver(final LifecycleObserver observer) {
        runOnMainThread(() -> addObserverLocked(observer));
    }

    public int getActiveActivityCount() {
        return activeActivityCount;
    }

    public int getTotalActivityCount() {
        return totalActivityCount;
    }

    /**
     * Each dispatch method iterates the live list rather than a copy and calls observers in
     * insertion order; an exception thrown by one observer ends the loop, and the remaining
     * observers are skipped.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void onActivityDestroyed(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityDestroyed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPaused(activity);
        }
    }

    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPostCreated(activity, savedInstanceState);
        }
    }

    public void onActivityPostDestroyed(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPostDestroyed(activity);
        }
    }

    public void onActivityPostPaused(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPostPaused(activity);
        }
    }

    public void onActivityPostResumed(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPostResumed(activity);
        }
    }

    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPostSaveInstanceState(activity, outState);
        }
    }

    public void onActivityPostStarted(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPostStarted(activity);
        }
    }

    public void onActivityPostStopped(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPostStopped(activity);
        }
    }

    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPreCreated(activity, savedInstanceState);
        }
    }

    public void onActivityPreDestroyed(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPreDestroyed(activity);
        }
    }

    public void onActivityPrePaused(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPrePaused(activity);
        }
    }

    public void onActivityPreResumed(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPreResumed(activity);
        }
    }

    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPreSaveInstanceState(activity, outState);
        }
    }

    public void onActivityPreStarted(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPreStarted(activity);
        }
    }

    public void onActivityPreStopped(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityPreStopped(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityResumed(activity);
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivitySaveInstanceState(activity, outState);
        }
    }

    /**
     * The counters are updated before the observers run, so an observer that reads
     * getActiveActivityCount from onActivityStarted already sees this activity counted.
     */
    public void onActivityStarted(Activity activity) {
        activeActivityCount++;
        totalActivityCount++;
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityStarted(activity);
        }
    }

    /**
     * Only the active count goes down; nothing clamps it, so a stopped event with no matching
     * started event takes it below zero.
     */
    public void onActivityStopped(Activity activity) {
        activeActivityCount--;
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onActivityStopped(activity);
        }
    }

    /**
     * Forwards the background event without touching the counters; deciding when the app went to
     * the background is left to the caller.
     */
    public void onBackground(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onBackground(activity);
        }
    }

    public void onForeground(Activity activity) {
        for (LifecycleObserver observer : (ArrayList<LifecycleObserver>)observers) {
            observer.onForeground(activity);
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so an observer added twice must be
     * removed twice.
     */
    private void removeObserverLocked(LifecycleObserver observer) {
        observers.remove(observer);
    }

    public void removeObserver(final LifecycleObserver observer) {
        runOnMainThread(() -> removeObserverLocked(observer));
    }

    public static AppLifecycleSubject getInstance() {
        return AppLifecycleSubjectHolder.instance;
    }

    private AppLifecycleSubject() {}

    private static abstract class AppLifecycleSubjectHolder {
        private static final AppLifecycleSubject instance = new AppLifecycleSubject();
    }
}
