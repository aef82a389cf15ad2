/*
 * Wraps android.util.Log under one tag with a minimum level. A message at or above that level is
 * logged. A lower message is logged only if Log.isLoggable allows it for the tag. An
 * UnknownHostException is logged as its message text only, without a stack trace.
 */
package com.aliyun.emas.apm;

import android.util.Log;

import java.net.UnknownHostException;

class ApmLogger  {

    /**
     * Either Log.VERBOSE, letting every level through, or Log.INFO, where debug output depends on
     * Log.isLoggable. Example: with INFO (4), debug (3) fails 4 <= 3 and falls back to the tag
     * check.
     */
    private final int minLevel;

    private final String tag;

    public ApmLogger(String tag, boolean ignoreLogFlag) {
        this.tag = tag;
        if (ignoreLogFlag) {
            minLevel = Log.VERBOSE;
        } else {
            minLevel = Log.INFO;
        }
    }

    private boolean isLoggable(int level) {
        return minLevel <= level || Log.isLoggable(tag, level);
    }


    /**
     * A null throwable logs the message alone.
     */
    public void error(String msg, Throwable tr) {
        if (isLoggable(Log.ERROR)) {
            if (tr instanceof UnknownHostException) {
                Log.e(tag, msg + " errorMsg=" + tr.getMessage());
            } else {
                Log.e(tag, msg, tr);
            }
        }
    }

    public void error(String msg) {
        error(msg, null);
    }


    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable tr) {
        if (isLoggable(Log.INFO)) {
            if (tr instanceof UnknownHostException) {
                Log.i(tag, msg + " errorMsg=" + tr.getMessage());
            } else {
                Log.i(tag, msg, tr);
            }
        }
    }

    public void warn(String msg) {
        warn(msg, null);
    }

    public void warn(String msg, Throwable tr) {
        if (isLoggable(Log.WARN)) {
            if (tr instanceof UnknownHostException) {
                Log.w(tag, msg + " errorMsg=" + tr.getMessage());
            } else {
                Log.w(tag, msg, tr);
            }
        }
    }


    public void debug(String msg) {
        debug(msg, null);
    }

    public void debug(String msg, Throwable tr) {
        if (isLoggable(Log.DEBUG)) {
            if (tr instanceof UnknownHostException) {
                Log.d(tag, msg + " errorMsg=" + tr.getMessage());
            } else {
                Log.d(tag, msg, tr);
            }
        }
    }
}
