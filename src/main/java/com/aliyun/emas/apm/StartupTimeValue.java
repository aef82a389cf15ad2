/*
 * Immutable value holding three clock readings taken at startup: wall-clock epoch milliseconds,
 * elapsed realtime and uptime. equals, hashCode and toString are all derived from those three
 * longs.
 */
package com.aliyun.emas.apm;

final class StartupTimeValue extends StartupTime {
    private final long epochMillis;
    private final long elapsedRealtime;
    private final long uptimeMillis;

    StartupTimeValue(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any StartupTime through its getters, so a different StartupTime
        // subclass with the same three readings is equal.
        if (o instanceof StartupTime) {
            StartupTime that = (StartupTime) o;
            return this.epochMillis == that.getEpochMillis()
                    && this.elapsedRealtime == that.getElapsedRealtime()
                    && this.uptimeMillis == that.getUptimeMillis();
        }
        return false;
    }

    @Override
    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    @Override
    public long getEpochMillis() {
        return epochMillis;
    }

    @Override
    public long getUptimeMillis() {
        return uptimeMillis;
    }

    @Override
    public int hashCode() {
        // Each long is folded to 32 bits by XOR-ing its high and low halves, as Long.hashCode
        // does, and mixed in after multiplying by 1000003. Int overflow during the multiplications
        // wraps.
        int h = 1;
        h *= 1000003;
        h ^= (int) ((epochMillis >>> 32) ^ epochMillis);
        h *= 1000003;
        h ^= (int) ((elapsedRealtime >>> 32) ^ elapsedRealtime);
        h *= 1000003;
        h ^= (int) ((uptimeMillis >>> 32) ^ uptimeMillis);
        return h;
    }

    @Override
    public String toString() {
        return "StartupTime{" +
                "epochMillis=" + epochMillis +
                ", elapsedRealtime=" + elapsedRealtime +
                ", uptimeMillis=" + uptimeMillis +
                "}";
    }
}
