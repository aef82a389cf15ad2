/*
 * Tracks activity lifecycle for the whole app to log app start, app end, page switches and page
 * show or hide events. A count of started activities marks when the app enters or leaves the
 * foreground. A configuration-change flag stops a rotation from being logged as leaving and
 * returning. Each created FragmentActivity also gets fragment back-stack and fragment lifecycle
 * monitors.
 */
package com.evrario.uatu2.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evrario.uatu2.Uatu2;
import com.evrario.uatu2.helper.Uatu2PageName;
import com.evrario.uatu2.model.uelog.Uatu2AppEndLog;
import com.evrario.uatu2.model.uelog.Uatu2AppEndType;
import com.evrario.uatu2.model.uelog.Uatu2AppPage;
import com.evrario.uatu2.model.uelog.Uatu2AppStartLog;
import com.evrario.uatu2.model.uelog.Uatu2AppStartType;
import com.evrario.uatu2.model.uelog.Uatu2PageSwitchLog;

public final class Uatu2AppLifeMonitor implements Application.ActivityLifecycleCallbacks {
    public static final Uatu2AppLifeMonitor INSTANCE = new Uatu2AppLifeMonitor();
    /**
     * Number of activities started but not yet stopped, and zero means the app is in the
     * background.
     */
    private static int activityCount = 0;
    /**
     * True until the first start log, which separates a cold launch (New) from a return (Recover).
     */
    private static boolean isLaunch = true;
    /**
     * Set when an activity stops because of a configuration change, and cleared on the next start.
     */
    private static boolean isChangingConfig = false;

    private Uatu2AppLifeMonitor() {
    }

    /**
     * Builds the page id, for example "com.evrario.a.MainActivity" with annotation name "Home"
     * becomes "a.MainActivity^Home".
     */
    private String logName(Activity activity) {
        String logName = Uatu2PageName.COMPANION.getUatu2PageName(activity.getClass().getAnnotations());
        String className = activity.getComponentName().getClassName().replace("com.evrario.", "");
        if (!logName.isEmpty()) {
            className += "^" + logName;
        }
        return className;
    }

    /**
     * Page id of the last resumed activity, empty until the first resume.
     */
    private static String currentActivityId = "";

    @Override
    public void onActivityPaused(Activity activity) {
        Uatu2.INSTANCE.log(new Uatu2AppPage(activity.getComponentName().getClassName(), false));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When the count is at 0 after a configuration-change stop, the restarted activity is
        // treated as the same session and nothing is logged.
        if (activityCount == 0 && !isChangingConfig) { // 接前面进入的activity
            if (isLaunch) { // 首次启动
                Uatu2.INSTANCE.log(new Uatu2AppStartLog(Uatu2AppStartType.New));
                isLaunch = false;
            } else { // 离开后没有关闭app的重新启动
                Uatu2.INSTANCE.log(new Uatu2AppStartLog(Uatu2AppStartType.Recover));
            }
        }
        // Reset after counting so that a configuration change only suppresses the one start that
        // follows it.
        activityCount++;
        isChangingConfig = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // Read before the zero check so that rotating the only activity (count 1 to 0) logs no
        // Switch end.
        isChangingConfig = activity.isChangingConfigurations();
        if (activityCount == 0 && !isChangingConfig) {
            Uatu2.INSTANCE.log(new Uatu2AppEndLog(Uatu2AppEndType.Switch));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // The cast throws for a plain Activity, and the catch then skips fragment monitoring.
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            Uatu2FragBackStackMonitor fragBackStackMonitor = new Uatu2FragBackStackMonitor(fragmentActivity);
            FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
            supportFragmentManager.removeOnBackStackChangedListener(fragBackStackMonitor);
            supportFragmentManager.addOnBackStackChangedListener(fragBackStackMonitor);
            fragmentActivity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new Uatu2FragLifeMonitor(), true);
        } catch (Exception e) {
            // 非 FragmentActivity 时不监听 fragment
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The first resume only records the id, and resuming the same activity again logs no
        // switch.
        if (!currentActivityId.isEmpty() && !currentActivityId.equals(logName(activity))) {
            Uatu2.INSTANCE.log(new Uatu2PageSwitchLog(
                    currentActivityId,
                    logName(activity)
            ));
        }
        currentActivityId = logName(activity);
        Uatu2.INSTANCE.log(new Uatu2AppPage(activity.getComponentName().getClassName(), true));
    }

    public final Uatu2AppLifeMonitor start(Application application) {
        // Unregistering first means a second start call does not register this singleton twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
        return this;
    }
}
