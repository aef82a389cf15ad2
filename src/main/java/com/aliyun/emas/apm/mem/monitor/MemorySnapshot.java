/*
 * Immutable Java heap reading. Used memory is total minus free, and the usage ratio is used
 * divided by the heap's max.
 */
package com.aliyun.emas.apm.mem.monitor;

public class MemorySnapshot {

    private long maxMemory;
    private long totalMemory;
    private long freeMemory;
    private float usageRatio;
    private long usedMemory;

    public MemorySnapshot(long maxMemory, long totalMemory, long freeMemory) {
        this.maxMemory = maxMemory;
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
        this.usedMemory = totalMemory - freeMemory;
        // For example, max 256 MB, total 200 MB and free 40 MB give 160 MB used and a ratio of
        // 0.625.
        this.usageRatio = usedMemory * 1.0f / maxMemory;
    }

    public float getUsageRatio() {
        return usageRatio;
    }

    public long getUsedMemory() {
        return usedMemory;
    }
}
