/*
 * Reads the Java heap from Runtime into a MemorySnapshot on each sample call. It keeps the current
 * snapshot and the one before it, so rules can compute growth between consecutive samples.
 */
package com.aliyun.emas.apm.mem.monitor;

public class MemoryCollector {

    private MemorySnapshot current;
    private MemorySnapshot previous;

    private abstract static class MemoryCollectorHolder {
        private static final MemoryCollector instance = new MemoryCollector();
    }

    public static MemoryCollector getInstance() {
        return MemoryCollectorHolder.instance;
    }

    private MemoryCollector() {

    }

    /**
     * Null until the first sample; previous stays null until the second.
     */
    public MemorySnapshot getCurrent() {
        return current;
    }

    public MemorySnapshot getPrevious() {
        return previous;
    }

    public void sample() {
        previous = current;
        current = new MemorySnapshot(Runtime.getRuntime().maxMemory(), Runtime.getRuntime().totalMemory(), Runtime.getRuntime().freeMemory());
    }
}
