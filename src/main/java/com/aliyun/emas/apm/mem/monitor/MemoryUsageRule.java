/*
 * Fires when the heap usage ratio of the latest sample stays above the threshold for three
 * consecutive checks; the threshold is the configured value, else 0.8. Each call records the ratio
 * and the threshold as custom keys.
 */
package com.aliyun.emas.apm.mem.monitor;

public class MemoryUsageRule implements AnalysisTrigger {

    private String reason = "";
    private int consecutiveCount;

    public MemoryUsageRule() {
        consecutiveCount = 0;
    }

    @Override
    public boolean checkThreshold(EventRule2 rule) {
        // Relies on MemoryCollector.sample having run first, which trackMemProblem does before
        // checking the rules.
        float currentMemoryUsage = MemoryCollector.getInstance().getCurrent().getUsageRatio();
        double threshold = rule.getUsageThreshold() > 0 ? rule.getUsageThreshold() : 0.8;
        CustomKeyRegistry.INSTANCE.addCustomKey("javaMemUsage", Float.toString(currentMemoryUsage));
        CustomKeyRegistry.INSTANCE.addCustomKey("javaMemUsageThreshold", Double.toString(threshold));
        if (currentMemoryUsage > threshold) {
            consecutiveCount++;
        } else {
            resetState();
        }

        // For example, 0.85, 0.82 and 0.9 hit on the third call, and a reading of 0.8 or lower in
        // between resets the count. The count keeps growing after a hit, so later high readings
        // hit too.
        boolean hit = consecutiveCount >= 3;
        if (hit) {
            reason = "mem usage is " + currentMemoryUsage + ", exceed threshold " + threshold;
        }

        return hit;
    }

    @Override
    public String getReason() {
        return reason;
    }

    public void resetState() {
        consecutiveCount = 0;
        reason = "";
    }
}
