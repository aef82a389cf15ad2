/*
 * Mutable holder for total, last and peak int counts. Only the total has a getter.
 */
package com.aliyun.emas.apm.mem.monitor;

/**
 * 计数器
 */

public class Counters {
    private int total;
    private int last;
    private int peak;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setPeak(int peak) {
        this.peak = peak;
    }

    public int getTotal() {
        return total;
    }
}
