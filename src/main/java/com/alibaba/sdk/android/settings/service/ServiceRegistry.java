/*
 * Keeps one ServiceSettings per namespace and app key for the whole process. Once an Application
 * is supplied, it refreshes all of them each time any activity resumes.
 * ServiceSettings.withApplication calls register, so the lifecycle hook is installed by the first
 * builder that receives an Application.
 */
package com.alibaba.sdk.android.settings.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceRegistry {
    private final AtomicBoolean registered = new AtomicBoolean(false);
    private final ConcurrentHashMap<String, ServiceSettings> services = new ConcurrentHashMap<String, ServiceSettings>();

    private ServiceRegistry() {
    }

    /**
     * Holder class: the instance is created when getInstance first touches it, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static ServiceRegistry INSTANCE = new ServiceRegistry();
    }

    public static ServiceRegistry getInstance() {
        return ServiceRegistry.SingletonHolder.INSTANCE;
    }

    /**
     * Joins both parts with a fixed separator, so namespace "ns" and appKey "k" give "ns_--_k".
     * The second lookup inside the lock stops two threads that both missed from creating two
     * ServiceSettings for the same key.
     */
    public ServiceSettings getOrCreate(String namespace, String appKey) {
        String key = namespace + "_--_" + appKey;
        ServiceSettings service = services.get(key);
        if (service == null) {
            synchronized (this) {
                service = services.get(key);
                if (service == null) {
                    service = new ServiceSettings(namespace, appKey);
                    services.put(key, service);
                }
            }
        }

        return service;
    }

    /**
     * 全局只注册一次Activity生命周期监听，每次Activity恢复时刷新所有服务的配置
     */
    public void register(Application app) {
        if (app == null) {
            return;
        }
        // compareAndSet lets only the first caller with a non-null Application install the
        // callbacks; later Applications are ignored.
        if (registered.compareAndSet(false, true)) {
            // 可以保证程序全局只会注册一次
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // refreshAll passes a null key, so each manager refetches only its expired
                    // entries, in the background.
                    for (Map.Entry<String, ServiceSettings> e : services.entrySet()) {
                        e.getValue().refreshAll();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

}
