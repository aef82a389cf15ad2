/*
 * Relays every Application activity callback one-to-one to the LifecycleDispatcher singleton. It
 * also derives app-level foreground and background events from a count of activities that are
 * started but not yet stopped. The count changes only in onActivityStarted and onActivityStopped.
 * In both, the per-activity dispatch comes before the foreground or background dispatch, so
 * dispatcher listeners already see the dispatcher's own started count updated when those events
 * arrive.
 */
package com.alibaba.ha.monitor.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity 生命周期转发器。
 */
public class ActivityLifecycleForwarder
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities between onActivityStarted and onActivityStopped; 0 means none is started.
     */
    private int activeCount = 0;

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        LifecycleDispatcher.getInstance().dispatchPreCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LifecycleDispatcher.getInstance().dispatchCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        LifecycleDispatcher.getInstance().dispatchPostCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPreStarted(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Dispatched before the foreground check, so dispatcher listeners see startedCount already
        // incremented.
        LifecycleDispatcher.getInstance().dispatchStarted(activity);
        // Foreground fires on the 0 to 1 step only. When switching from activity A to B, the
        // platform starts B before stopping A, so the count goes 1 to 2 to 1 and neither
        // foreground nor background fires.
        if (activeCount == 0) {
            LifecycleDispatcher.getInstance().dispatchForeground(activity);
        }
        activeCount++;
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPostStarted(activity);
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPreResumed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchResumed(activity);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPostResumed(activity);
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPrePaused(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPaused(activity);
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPostPaused(activity);
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPreStopped(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchStopped(activity);
        activeCount--;
        // Background fires when the last started activity stops, for example 1 to 0 when the user
        // leaves the app. The check follows the decrement so that it mirrors the 0 to 1 step in
        // onActivityStarted.
        if (activeCount == 0) {
            LifecycleDispatcher.getInstance().dispatchBackground(activity);
        }
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPostStopped(activity);
    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
        LifecycleDispatcher.getInstance().dispatchPreSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LifecycleDispatcher.getInstance().dispatchSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
        LifecycleDispatcher.getInstance().dispatchPostSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPreDestroyed(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchDestroyed(activity);
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        LifecycleDispatcher.getInstance().dispatchPostDestroyed(activity);
    }
}
