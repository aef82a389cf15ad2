/*
 * Checks two conditions, reading the snapshots MemoryCollector already took. A heap usage ratio
 * above the max threshold fires at once; the threshold is the configured value, else 0.9.
 * Otherwise, used-heap growth since the previous sample above the growth threshold fires; that
 * threshold is in megabytes, configured or else 300.
 */
package com.aliyun.emas.apm.mem.monitor;

/**
 * 最大使用内存达到阈值 or 内存增长达到阈值
 */
public class MemoryGrowthRule implements AnalysisTrigger {

    private String reason = "";

    @Override
    public boolean checkThreshold(EventRule2 rule) {
        MemorySnapshot snapshot = MemoryCollector.getInstance().getCurrent();
        double maxMemoryThreshold = rule.getUsageMaxThreshold() > 0 ? rule.getUsageMaxThreshold() : 0.9;
        int growthThreshold = rule.getGrowthThreshold() > 0 ? rule.getGrowthThreshold() : 300;
        MemorySnapshot lastSnapshot = MemoryCollector.getInstance().getPrevious();
        if (lastSnapshot != null) {
            // Growth is recorded in bytes, and only once two samples exist.
            CustomKeyRegistry.INSTANCE.addCustomKey("javaMemGrowth", Long.toString(snapshot.getUsedMemory() - lastSnapshot.getUsedMemory()));
        }
        CustomKeyRegistry.INSTANCE.addCustomKey("javaMemUsageMaxThreshold", Double.toString(maxMemoryThreshold));
        CustomKeyRegistry.INSTANCE.addCustomKey("javaMemGrowthThreshold", Integer.toString(growthThreshold));
        // 最大内存达到阈值
        if (snapshot.getUsageRatio() > maxMemoryThreshold) {
            reason = "mem usage is " + snapshot.getUsageRatio() + ", exceed max threshold " + maxMemoryThreshold;
            return true;
        }

        // 上次和这次采集都存在,并且内存增长大于阈值
        boolean hasGrowth = lastSnapshot != null && snapshot.getUsedMemory() - lastSnapshot.getUsedMemory() > growthThreshold * 1024L * 1024;
        if (hasGrowth) {
            reason = "mem growth is " + (snapshot.getUsedMemory() - lastSnapshot.getUsedMemory()) + " bytes, exceed threshold " + growthThreshold + " Mb";
        }
        return hasGrowth;
    }

    @Override
    public String getReason() {
        return reason;
    }
}
