/*
 * Memory-monitor thresholds added on top of the base event rule. MemoryRuleTransform fills them
 * from the settings JSON, and the trigger rules read them on each sample.
 */
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.settings.EventRule;

public class EventRule2 extends EventRule {
    /**
     * Every threshold starts at -1, meaning unset. MemoryUsageRule, MemoryGrowthRule and
     * FdCountRule treat any value at or below zero as unset and fall back to their own defaults,
     * such as 0.8 usage or 700 descriptors.
     */
    private double usageThreshold = -1;
    private double usageMaxThreshold = -1;
    private int growthThreshold = -1;
    private int threadNumThreshold = -1;
    private int fdNumThreshold = -1;
    private int largeObjectThreshold = -1;

    public void setUsageThreshold(double usageThreshold) {
        this.usageThreshold = usageThreshold;
    }

    public void setUsageMaxThreshold(double usageMaxThreshold) {
        this.usageMaxThreshold = usageMaxThreshold;
    }

    public void setGrowthThreshold(int growthThreshold) {
        this.growthThreshold = growthThreshold;
    }

    public double getUsageThreshold() {
        return usageThreshold;
    }

    public double getUsageMaxThreshold() {
        return usageMaxThreshold;
    }

    public int getGrowthThreshold() {
        return growthThreshold;
    }

    public int getThreadNumThreshold() {
        return threadNumThreshold;
    }

    public void setThreadNumThreshold(int threadNumThreshold) {
        this.threadNumThreshold = threadNumThreshold;
    }

    public int getFdNumThreshold() {
        return fdNumThreshold;
    }

    public void setFdNumThreshold(int fdNumThreshold) {
        this.fdNumThreshold = fdNumThreshold;
    }

    /**
     * The stored value is in kilobytes and is scaled to bytes here, so 512 becomes 524288. Zero or
     * negative values pass through unchanged, so callers can still tell the threshold is unset.
     */
    public int getLargeObjectThresholdBytes() {
        return largeObjectThreshold <= 0 ? largeObjectThreshold : largeObjectThreshold * 1024;
    }

    public void setLargeObjectThreshold(int largeObjectThreshold) {
        this.largeObjectThreshold = largeObjectThreshold;
    }
}
