/*
 * Static entry point that holds the options prepared before startup and runs the one-time startup.
 * preStart stores the options. setUserId and setUserNick fold new values into those options while
 * not yet started; once started, they push the values to UserInfoProvider and publish them as
 * events. start builds the default ApmContext from the stored options. The started flag gates all
 * of this: preStart is ignored after a successful start, and a failed start clears the flag so
 * start can be called again.
 */
package com.aliyun.emas.apm;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ha.adapter.a_2;
import com.aliyun.emas.apm.events.Event;
import com.aliyun.emas.apm.events.Publisher;
import com.aliyun.emas.apm.user.UserId;
import com.aliyun.emas.apm.user.UserNick;
import com.aliyun.emas.apm.util.CommonUtils;
import com.aliyun.emas.apm.util.ProcessUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 命令接口入口
 */
public class Apm {

    /**
     * Set by preStart and replaced by rebuilt copies in setUserId and setUserNick before start;
     * start hands it to ApmContext.initialize, which returns null while it is still null.
     */
    private static ApmOptions options;

    private static final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Pre-initializes APM with the given options.
     *
     * @param options Apm options.
     */
    public static void preStart(ApmOptions options) {
        // Once started, the context already holds the options it was built with, so a later
        // preStart is dropped.
        if (started.get()) {
            return;
        }

        Apm.options = options;

        try {
            a_2.a().a(options.getApplication());
        } catch (Throwable ignored) {
        }
    }

    /**
     * you can change userId in running, just like login action.
     *
     * @param userId current user id
     */
    public static void setUserId(String userId) {
        if (started.get()) {
            // Ids over 128 characters throw in a debuggable app and are silently dropped
            // otherwise, leaving the previous id in place. Null and empty ids skip the length
            // check. For example, a 129-character id in a release build returns here with no
            // change.
            if (!TextUtils.isEmpty(userId) && userId.length() > 128) {
                if (CommonUtils.isDebuggable(options.getApplication())) {
                    throw new IllegalArgumentException("userId is longer than 128 char");
                } else {
                    return;
                }
            }
            UserInfoProvider.INSTANCE.setUserId(userId);
            ApmContext instance = ApmContext.getInstance();
            Publisher publisher = instance.get(Publisher.class);
            publisher.publish(new Event<>(UserId.class, new UserId(userId)));
        } else {
            // Without preStart there are no options to copy into, so the value is discarded.
            if (options != null) {
                if (!TextUtils.isEmpty(userId) && userId.length() > 128) {
                    if (CommonUtils.isDebuggable(options.getApplication())) {
                        throw new IllegalArgumentException("userId is longer than 128 char");
                    } else {
                        return;
                    }
                }
                // ApmOptions has no setters, so the id is applied by building a new copy; build
                // repeats the 128-character check.
                options = new ApmOptions.Builder(options)
                        .setUserId(userId)
                        .build();
            }
        }
    }

    /**
     * you can change userNick in running, just like login action.
     *
     * @param userNick current user nick
     */
    public static void setUserNick(String userNick) {
        // Same length rule and the same split between before and after start as setUserId.
        if (started.get()) {
            if (!TextUtils.isEmpty(userNick) && userNick.length() > 128) {
                if (CommonUtils.isDebuggable(options.getApplication())) {
                    throw new IllegalArgumentException("userNick is longer than 128 char");
                } else {
                    return;
                }
            }
            UserInfoProvider.INSTANCE.setUserNick(userNick);
            ApmContext instance = ApmContext.getInstance();
            Publisher publisher = instance.get(Publisher.class);
            publisher.publish(new Event<>(UserNick.class, new UserNick(userNick)));
        } else {
            if (options != null) {
                if (!TextUtils.isEmpty(userNick) && userNick.length() > 128) {
                    if (CommonUtils.isDebuggable(options.getApplication())) {
                        throw new IllegalArgumentException("userNick is longer than 128 char");
                    } else {
                        return;
                    }
                }
                options = new ApmOptions.Builder(options)
                        .setUserNick(userNick)
                        .build();
            }
        }
    }

    public static boolean start() {
        try {
            // compareAndSet lets only the first caller proceed; concurrent or repeated calls fall
            // through and return false.
            if (started.compareAndSet(false, true)) {
                ApmContext context = ApmContext.initialize(options);
                if (context != null) {
                    // ApmCore is only set up in the app's main process; other processes get the
                    // context alone.
                    if (ProcessUtils.isMainProcess(options.getApplication())) {
                        ApmCore.getInstance().init(options, ApmContext.getApmSession());
                    }
                    Log.i("Apm", "Apm initialization successful");
                    return true;
                } else {
                    Log.i("Apm", "Apm initialization unsuccessful");
                    // Clearing the flag after a null context or an exception lets a later start
                    // retry, for instance once preStart has been called.
                    started.set(false);
                    return false;
                }
            }
        } catch (Exception e) {
            started.set(false);
        }
        return false;
    }

}
