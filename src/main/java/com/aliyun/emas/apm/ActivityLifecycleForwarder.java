/*
 * Relays every activity lifecycle callback, the pre and post variants included, unchanged to the
 * shared AppLifecycleSubject. It also derives app-level foreground and background events from
 * those callbacks. One counter tracks activities that are started but not yet stopped: a change
 * from zero to one started activity is reported as foreground, and a change back to zero as
 * background. Each derived event is sent after the plain started or stopped callback for the same
 * activity, so listeners see the activity event first.
 */
package com.aliyun.emas.apm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;

public class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks {


    /**
     * Number of activities currently between onActivityStarted and onActivityStopped. For example,
     * A starts (0 to 1, foreground), B starts (1 to 2), A stops (2 to 1), B stops (1 to 0,
     * background). Moving between activities does not report background, because the platform
     * starts the next activity before stopping the previous one.
     */
    private int startedActivities = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLifecycleSubject.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        AppLifecycleSubject.getInstance().onActivityPostCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostDestroyed(activity);
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostPaused(activity);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostResumed(activity);
    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
        AppLifecycleSubject.getInstance().onActivityPostSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostStarted(activity);
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPostStopped(activity);
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        AppLifecycleSubject.getInstance().onActivityPreCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPreDestroyed(activity);
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPrePaused(activity);
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPreResumed(activity);
    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
        AppLifecycleSubject.getInstance().onActivityPreSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPreStarted(activity);
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityPreStopped(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        AppLifecycleSubject.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityStarted(activity);
        // Checked before incrementing, so the foreground event comes only with the first start
        // after the count was zero.
        if (startedActivities == 0) {
            AppLifecycleSubject.getInstance().onForeground(activity);
        }
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLifecycleSubject.getInstance().onActivityStopped(activity);
        // Decremented before the check, so background fires when the last started activity stops.
        startedActivities--;
        if (startedActivities == 0) {
            AppLifecycleSubject.getInstance().onBackground(activity);
        }
    }
}
