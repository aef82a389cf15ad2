// Stand-in for the Sensors Analytics Android SDK (not served by any registry): the click and dialog
// hooks that its build plugin injects. Each call is recorded in memory in SensorsDataAPI's event list.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.content.DialogInterface;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
        SensorsDataAPI.sharedInstance().track("$AppClick", view);
    }

    public static void trackDialog(DialogInterface dialog, int which) {
        SensorsDataAPI.sharedInstance().track("$AppClick", dialog);
    }
}
