/*
 * Runs device activation through HttpUtils.activate on a background thread in one of four ways:
 * after a random delay, at once, at once with a success callback, or at once while the caller
 * polls for up to 15 seconds. Every path checks Utility.isNetworkConnected before calling the
 * server. Every path writes its outcome into the shared static activateCode, and the immediate
 * paths reset it to ACTIVATE_FAILED first. startBlockActivate decides its return value by reading
 * that same field, so another attempt running at the same time can change what it sees.
 */
package com.brivavio.ddscanner.activate;

import android.content.Context;

import com.brivavio.ddscanner.util.HttpUtils;
import com.brivavio.ddscanner.util.LogUtils;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DecodeEngine {

    /**
     * Last known activation result, shared by every start method and their worker threads; it
     * holds ACTIVATE_FAILED until some attempt finishes.
     */
    static int activateCode = Constant.ACTIVATE_FAILED;

    /**
     * activate in random time
     *
     * @param context
     */
    public static void startRandomActivate(final Context context) {
        LogUtils.trace();

        long activateTime = getActivateTime();

        LogUtils.d("activateTime:" + activateTime);

        // A new single-thread scheduler is created for each call and runs the task once after
        // activateTime milliseconds.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
        executorService.schedule(new ActivateServer(context), activateTime, TimeUnit.MILLISECONDS);
    }

    /**
     * get random 8-digit time (0~49999999 milliseconds)
     *
     * @return
     */
    private static long getActivateTime() {
        // Builds an 8-character decimal string whose first digit is 0..4 and whose other seven
        // digits are 0..9, so the delay lies in 0..49,999,999 ms (about 13.9 hours). For example,
        // "30000042" gives 30,000,042 ms, roughly 8.3 hours, and a leading zero as in "01234567"
        // parses to 1,234,567.
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        sb.append(String.valueOf(random.nextInt(5)));

        for (int i = 1; i <= 7; i++) {
            sb.append(String.valueOf(random.nextInt(10)));
        }
        return Long.valueOf(sb.toString());
    }

    /**
     * Task for the random path. It checks connectivity when it actually runs, not when it is
     * scheduled, and with no network it leaves activateCode unchanged.
     */
    static class ActivateServer implements Runnable {

        private Context context;

        public ActivateServer(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            LogUtils.d("start activate");

            if (Utility.isNetworkConnected(context)) {
                activateCode = HttpUtils.activate(context);

                LogUtils.d("activate runnable exit, activateCode:" + activateCode);

            } else {
                LogUtils.e("no network connected");
            }
        }
    }


    /**
     * this method will be execute immediately
     *
     * @param context
     */
    public static void startImmediatelyActivate(final Context context) {
        LogUtils.trace();

        if (Utility.isNetworkConnected(context)) {
            // Reset before starting so that a success left over from an earlier attempt is not
            // read while this one is still running.
            activateCode = Constant.ACTIVATE_FAILED;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    activateCode = HttpUtils.activate(context);

                    LogUtils.d("activate runnable exit, activateCode:" + activateCode);
                }
            }).start();

        } else {
            LogUtils.e("no network connected");
        }
    }

    public static void startImmediatelyActivate(final Context context, final ActivateCallback activateCallback) {
        LogUtils.trace();

        if (Utility.isNetworkConnected(context)) {
            activateCode = Constant.ACTIVATE_FAILED;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    activateCode = HttpUtils.activate(context);

                    LogUtils.d("activate runnable exit, activateCode:" + activateCode);

                    // The callback fires only on ACTIVATE_SUCCESS and runs on the worker thread,
                    // not the caller's; a failure produces no callback.
                    if (activateCode == Constant.ACTIVATE_SUCCESS) {
                        activateCallback.onActivateSuccess();
                    }
                }
            }).start();

        } else {
            LogUtils.e("no network connected");
        }
    }


    /**
     * this method will be execute immediately,but it will block the Caller thread
     *
     * @param context
     * @return
     */
    public static int startBlockActivate(final Context context) {
        LogUtils.trace();

        if (Utility.isNetworkConnected(context)) {

            activateCode = Constant.ACTIVATE_FAILED;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    activateCode = HttpUtils.activate(context);

                    LogUtils.d("activate runnable exit, activateCode:" + activateCode);
                }
            }).start();

            // Polls every 100 ms up to 150 times, about 15 seconds. A success returns at once.
            // After the 150th poll the current code is returned, which is still ACTIVATE_FAILED if
            // the request has not finished, while the worker thread keeps running past that
            // return.
            int count = 0;
            while (true) {
                try {
                    Thread.sleep(100);
                    if (activateCode == Constant.ACTIVATE_SUCCESS) {
                        return Constant.ACTIVATE_SUCCESS;
                    } else if (++count < 150) { // 15s
                        continue;
                    } else {
                        return activateCode;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the wait early, and the method returns whatever
                    // activateCode holds at that moment.
                    break;
                }
            }
            return activateCode;
        } else {
            LogUtils.e("no network connected");
            return Constant.NO_NETWORK_CONNECTED;
        }
    }

    /**
     * Called from the background thread after a successful immediate activation.
     */
    public interface ActivateCallback {
        void onActivateSuccess();
    }
}
