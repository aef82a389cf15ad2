/*
 * Gathers environment helpers: a one-shot screen-off listener, a precondition check that folds a
 * blacklist flag, an API threshold and free space on the data partition into one status code, and
 * stack-trace helpers. checkPreconditions consults isBlacklisted and then hasEnoughStorage,
 * stopping at the first failure. stackTraceToString prints the root cause of a throwable and
 * passes the text through stripNonAscii. The only state is the static flag read by isDebugEnabled,
 * so the INSTANCE singleton can be shared freely.
 */
package com.evrario.lib.supportx.hotfix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public final class Utils {
    public static final Utils INSTANCE = new Utils();
    private static boolean debugEnabled;

    private Utils() {
    }

    public static final class ScreenState {

        public interface ScreenStateListener {
            void onScreenOff();
        }

        /**
         * Registering happens in the constructor, so creating a ScreenState is enough to start
         * listening. The listener may be null, in which case the broadcast is only logged and the
         * receiver still unregisters itself.
         */
        public ScreenState(Context context, final ScreenStateListener listener) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            IntentFilter screenIntentFilter = new IntentFilter();
            screenIntentFilter.addAction("android.intent.action.SCREEN_OFF");
            BroadcastReceiver screenOutReceiver = new BroadcastReceiver() {

                public void onReceive(Context context, Intent intent) {
                    Intrinsics.checkParameterIsNotNull(context, "context");
                    Intrinsics.checkParameterIsNotNull(intent, "in");
                    String action = intent.getAction();
                    // A broadcast without an action throws here, before unregisterReceiver is
                    // reached, so the receiver would stay registered.
                    if (action == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    c.i.b.d.f.a.b("Tinker.Utils", "ScreenReceiver action [%s] ", action);
                    // The filter admits only the screen-off action, but the comparison still
                    // guards the listener call. The unregister below runs for any action.
                    if (Intrinsics.areEqual("android.intent.action.SCREEN_OFF", action)) {
                        ScreenStateListener screenStateListener = listener;
                        if (screenStateListener != null) {
                            screenStateListener.onScreenOff();
                        }
                    }
                    // One-shot receiver: unregister after the first broadcast
                    context.unregisterReceiver(this);
                }
            };
            context.registerReceiver(screenOutReceiver, screenIntentFilter);
        }
    }

    // Returns 0 if all checks pass, otherwise a negative error code.
    public final int checkPreconditions(long sdcardMinSize, int supportApi) {
        // Order matters: the blacklist wins over the API check, which wins over storage. For
        // example, supportApi 44 returns -22 without querying the file system.
        if (isBlacklisted()) {
            return -20;
        } else if (supportApi < 45) {
            return -22;
        } else if (!hasEnoughStorage(sdcardMinSize)) {
            return -21;
        } else {
            return 0;
        }
    }

    /**
     * The result is true only when free bytes on the data partition are strictly greater than
     * sdcardMinSize. With 4096-byte blocks and 1000 available blocks, free space is 4,096,000
     * bytes, so a minimum of 4,096,000 gives false.
     */
    public final boolean hasEnoughStorage(long sdcardMinSize) {
        long availableBlocks = 0;
        long blockCount = 0;
        try {
            File dataDirectory = Environment.getDataDirectory();
            Intrinsics.checkExpressionValueIsNotNull(dataDirectory, "data");
            StatFs statFs = new StatFs(dataDirectory.getPath());
            // Casting each factor to long before multiplying keeps large partitions from
            // overflowing int.
            availableBlocks = ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
            blockCount = ((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize());
        } catch (Exception e) {
        }
        // If StatFs threw, both totals are still 0, so a zero block count doubles as the failure
        // signal and yields false.
        if ((blockCount == 0 ? 1 : 0) != 0 || availableBlocks <= sdcardMinSize) {
            return false;
        }
        return true;
    }

    /**
     * Only the innermost cause is printed. For an IOException wrapped in a RuntimeException, the
     * output is the IOException trace alone. A null argument throws instead of returning.
     */
    public final String stackTraceToString(Throwable e) {
        String returningValue;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(baos);
        Throwable ex = e;
        // Walk down to the root cause and print its stack trace
        while (true) {
            if (ex != null) {
                if (ex.getCause() == null) {
                    try {
                        ex.printStackTrace(printStream);
                        returningValue = stripNonAscii(baos.toString());
                        break;
                    } finally {
                        // The buffer is closed in finally so it is released even if printing or
                        // stripping throws.
                        try {
                            baos.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    ex = ex.getCause();
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        return returningValue;
    }

    // Truncates the string at the first non-ASCII character.
    private final String stripNonAscii(String returningValue) {
        // Scans for the first char above 127 and returns the prefix before it. For "abé" the
        // result is "ab". With no such char the input string itself is returned unchanged.
        if (returningValue == null) {
            return null;
        }
        char[] stringAsChars = returningValue.toCharArray();
        Intrinsics.checkExpressionValueIsNotNull(stringAsChars, "(this as java.lang.String).toCharArray()");
        boolean found = false;
        int index = 0;
        int count = stringAsChars.length;
        while (true) {
            if (index < count) {
                if (stringAsChars[index] > 127) {
                    stringAsChars[index] = 0;
                    found = true;
                    break;
                }
                index++;
            } else {
                index = 0;
                break;
            }
        }
        return !found ? returningValue : new String(stringAsChars, 0, index);
    }

    public final boolean isBlacklisted() {
        return false;
    }

    public final boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Returns true when any frame's class name starts with the given prefix. The match is
     * case-sensitive because ignoreCase is false. An empty stack trace gives false.
     */
    public final boolean hasXposedInStackTrace(Throwable thr) {
        Intrinsics.checkParameterIsNotNull(thr, "thr");
        StackTraceElement[] stackTrace = thr.getStackTrace();
        int found = 0;
        int i = 0;
        int count = stackTrace.length;
        while (true) {
            if (i >= count) {
                break;
            }
            StackTraceElement element = stackTrace[i];
            Intrinsics.checkExpressionValueIsNotNull(element, "stackTrace");
            String className = element.getClassName();
            if (className != null && StringsKt.startsWith(className, "de.robv.android.xposed.XposedBridge", false)) {
                found = 1;
                break;
            }
            i++;
        }
        return found != 0;
    }
}
