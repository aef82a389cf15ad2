/*
 * Immutable holder for a single int count, such as the number of open file descriptors.
 */
package com.aliyun.emas.apm.mem.monitor;

/**
 * 计数器的值
 */

public class CountValue {
    private int count;

    public CountValue(int c) {
        count = c;
    }

    public int getCount() {
        return count;
    }
}
