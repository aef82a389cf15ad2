/*
 * Fires when the open file-descriptor count stays above the threshold on three consecutive checks;
 * the threshold is the configured value, else 700. Each call refreshes the count itself and
 * records both the count and the threshold as custom keys.
 */
package com.aliyun.emas.apm.mem.monitor;

public class FdCountRule implements AnalysisTrigger {

    private String reason = "";
    private int consecutiveCount = 0;

    @Override
    public boolean checkThreshold(EventRule2 rule) {
        FdCollector.getInstance().refresh();
        CountValue countValue = FdCollector.getInstance().getFdStat();
        int fdNum = countValue.getCount();
        int threshold = rule.getFdNumThreshold() > 0 ? rule.getFdNumThreshold() : 700;
        CustomKeyRegistry.INSTANCE.addCustomKey("fdCount", Long.toString(fdNum));
        CustomKeyRegistry.INSTANCE.addCustomKey("fdNumThreshold", Integer.toString(threshold));
        if (fdNum > threshold) {
            consecutiveCount++;
        } else {
            resetState();
        }

        // The counter is not cleared on a hit, so after three high readings every further high
        // reading also hits. For example, 750, 800 and 720 against 700 hit on the third call,
        // while any reading at or below 700 restarts the count from zero.
        boolean hit = consecutiveCount >= 3;
        if (hit) {
            reason = "file description count is " + fdNum + ", exceed threshold " + threshold;
        }
        return hit;
    }

    public void resetState() {
        consecutiveCount = 0;
        reason = "";
    }

    @Override
    public String getReason() {
        return reason;
    }
}
