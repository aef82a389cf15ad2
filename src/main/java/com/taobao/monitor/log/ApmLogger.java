/*
 * Writes info-level Android log lines under the APMLogger tag, but only while the enabled flag is
 * set.
 */
package com.taobao.monitor.log;

import android.util.Log;

public class ApmLogger {

    private static boolean enabled;

    public static void log(String name, Object ... objects){
        if(!enabled){
            return;
        }
        Log.i("APMLogger", name + ":" + join(objects));
    }

    public static void logError(Throwable throwable){
    }

    /**
     * Skips null arguments and prefixes each remaining one with an arrow, so join("a", null, 2)
     * gives "->a->2"; a null array gives an empty string.
     */
    private static String join(Object ... objects){
        if(objects == null){
            return "";
        }

        StringBuilder val = new StringBuilder();

        for(Object object : objects){
            if(object == null){
                continue;
            }
            val.append("->").append(object.toString());
        }

        return val.toString();
    }
}
