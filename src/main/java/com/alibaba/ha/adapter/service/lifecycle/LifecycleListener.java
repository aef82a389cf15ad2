package com.alibaba.ha.adapter.service.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * 应用前后台切换及 activity 生命周期回调
 */
public interface LifecycleListener {

    /**
     * 有activity,说明app打开
     * called when the application is in foreground
     */
    void onForeground();


    /**
     * activity全部停止一秒后,会认为App切换到background
     * called when the application is in background
     */
    void onBackground();

    /**
     * These are forwarded unchanged by AppStatusMonitor. Started and stopped are not forwarded;
     * they drive onForeground and onBackground instead.
     */
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);
}
