/*
 * Guards calls into the crash reporter library. A static initializer looks up MotuCrashReporter by
 * class name, and each method returns at once when that lookup failed. Otherwise it forwards to
 * the reporter's shared instance. registerCrashListener wraps the ControllerRef in a
 * CrashCaughtAdapter before installing it.
 */
package com.alibaba.ha.adapter.service.crash;

import com.alibaba.motu.crashreporter.MotuCrashReporter;

public class CrashReporterBridge {
	
	public static boolean crashReporterAvailable = false;

    static {
        try {
            Class.forName("com.alibaba.motu.crashreporter.MotuCrashReporter");
            crashReporterAvailable = true;
        } catch (ClassNotFoundException e) {
        	crashReporterAvailable = false;
        }
    }
	
	public static void registerCrashListener(ControllerRef controller) {
        if (!crashReporterAvailable) {
            return;
        }
        CrashCaughtAdapter adapter = new CrashCaughtAdapter(controller);
        MotuCrashReporter.getInstance().setCrashCaughtListener(adapter);
    }

    public static void changeHost2(String host) {
        if (!crashReporterAvailable) {
            return;
        }
        // A null host is dropped here, while setUserNick2 passes a null nick on unchanged.
        if (host != null) {
            MotuCrashReporter.getInstance().changeHost(host);
        }
    }

    public static void setUserNick2(String userNick) {
        if (!crashReporterAvailable) {
            return;
        }
        MotuCrashReporter.getInstance().setUserNick(userNick);
    }
	
	

}
