/*
 * Runs a caller-supplied callback on the main thread at a fixed interval while at least one
 * activity of the application is started. start stores the interval, callback and application
 * once, then registers lifecycle callbacks. These callbacks count started activities: the first
 * start calls bindAndExecPolling, which posts a delayed message, and the last stop calls
 * unbindPolling. MyHandlerCallback runs the callback for each message and posts the next one, so
 * the chain lives only in the handler's queue. All state is static, and start must precede any
 * activity start for polling to begin.
 */
package com.evrario.uatu2.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;

public final class Uatu2HandlerPolling {
    /**
     * Marks polling messages; handleMessage ignores any other what value.
     */
    private static final int Uatu2PollingTask = 94520;
    /**
     * Count of started and not yet stopped activities. Only the 0 to 1 and 1 to 0 transitions
     * start or stop polling.
     */
    static int activityCount = 0;
    private static Application application;
    /**
     * Delay in milliseconds between rounds, 60000 unless start overrides it. It is counted from
     * the end of each callback run.
     */
    private static long interval = 60000;
    private static Handler mHandler;
    static Function0<Unit> onPolling;

    public static final Uatu2HandlerPolling INSTANCE = new Uatu2HandlerPolling();

    /**
     * Reads the static onPolling at each invocation, so it calls whatever start stored, or nothing
     * if start never ran.
     */
    static final class PollingCall extends Lambda implements Function0 {
        public static final PollingCall INSTANCE = new PollingCall();

        PollingCall() {
            super(0);
        }

        public final void runOnPolling() {
            Function0 onPolling = Uatu2HandlerPolling.onPolling;
            if (onPolling != null) {
                onPolling.invoke();
            }
        }

        public Object invoke() {
            runOnPolling();
            return Unit.INSTANCE;
        }
    }

    public static final class MyHandlerCallback implements Handler.Callback {
        private final Function0<Unit> callback;
        /**
         * A weak reference; once the context is collected, messages are consumed without
         * reposting, which ends the chain.
         */
        private final WeakReference<Context> mContextRef;

        public MyHandlerCallback(Context context, Function0<Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.callback = callback;
            this.mContextRef = new WeakReference<>(context);
        }

        /**
         * Returning true for every message stops Handler from falling back to its own
         * handleMessage.
         */
        public boolean handleMessage(Message message) {
            Intrinsics.checkNotNullParameter(message, "msg");
            Context context = this.mContextRef.get();
            if (context == null) {
                return true;
            }
            if (message.what == Uatu2HandlerPolling.Uatu2PollingTask) {
                this.callback.invoke();
                // Schedule the next polling round
                Handler handler = Uatu2HandlerPolling.mHandler;
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(Uatu2HandlerPolling.Uatu2PollingTask, Uatu2HandlerPolling.interval);
                }
            }
            return true;
        }
    }

    private Uatu2HandlerPolling() {
    }

    // Polls only while at least one activity is started
    private final void registerActivityLifecycleCallbacks() {
        Application app = application;
        if (app != null) {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                public void onActivityDestroyed(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                public void onActivityPaused(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                public void onActivityResumed(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                    Intrinsics.checkNotNullParameter(bundle, "outState");
                }

                public void onActivityStarted(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                    // Checking before the increment means only the first started activity binds
                    // polling.
                    if (Uatu2HandlerPolling.activityCount == 0) {
                        Uatu2HandlerPolling.INSTANCE.bindAndExecPolling();
                    }
                    Uatu2HandlerPolling.activityCount = Uatu2HandlerPolling.activityCount + 1;
                }

                public void onActivityStopped(Activity activity) {
                    Intrinsics.checkNotNullParameter(activity, "activity");
                    // Decrementing first means the stop that brings the count back to zero
                    // unbinds.
                    Uatu2HandlerPolling.activityCount = Uatu2HandlerPolling.activityCount - 1;
                    if (Uatu2HandlerPolling.activityCount == 0) {
                        Uatu2HandlerPolling.INSTANCE.unbindPolling();
                    }
                }
            });
        }
    }

    final void bindAndExecPolling() {
        try {
            // A handler is rebuilt when missing or not on the main looper, so the callback always
            // runs on the main thread.
            if (mHandler == null || !Intrinsics.areEqual(mHandler != null ? mHandler.getLooper() : null, Looper.getMainLooper())) {
                Looper mainLooper = Looper.getMainLooper();
                Context context = null;
                Application app = application;
                if (app != null) {
                    context = app.getApplicationContext();
                }
                mHandler = new Handler(mainLooper, new MyHandlerCallback(context, PollingCall.INSTANCE));
            }
            // Clearing pending messages before posting keeps a repeated bind from running two
            // interleaved chains.
            if (mHandler != null && mHandler.hasMessages(Uatu2PollingTask)) {
                mHandler.removeMessages(Uatu2PollingTask);
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(Uatu2PollingTask, interval);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Removing the pending message breaks the chain, because reposting happens only inside
     * handleMessage.
     */
    final void unbindPolling() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(Uatu2PollingTask);
        }
    }

    public final void start(Application application, long interval, Function0<Unit> onPolling) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(onPolling, "onPolling");
        // Only the first call takes effect. Later calls log an error and keep the original
        // interval and callback.
        if (mHandler == null && Uatu2HandlerPolling.application == null) {
            Uatu2HandlerPolling.interval = interval;
            Uatu2HandlerPolling.onPolling = onPolling;
            Uatu2HandlerPolling.application = application;
            registerActivityLifecycleCallbacks();
            return;
        }
        Log.e("Uatu2Handler", "重复启动！！Return");
    }
}
