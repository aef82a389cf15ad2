/*
 * Holds one shared list of recent messages that grows to capacity, then drops the oldest entry to
 * make room for each new one.
 */
package com.alibaba.ha.adapter.service.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存，容量默认为20，满时移除最早的一条
 */
public class LogBuffer {

    public List<String> messages;
    public int capacity = 20;

    private LogBuffer() {
        messages = new ArrayList<>();
    }

    public static LogBuffer getInstance() {
        return LogBuffer.InstanceHolder.getInstance();
    }

    public void add(String msg) {
        // Null messages are ignored and never stored.
        if (msg == null)
        {
            return;
        }
        try {
            if (messages.size() < capacity) {
                messages.add(msg);
            } else {
                // With capacity 20 and 20 stored, index 0 (the oldest) is removed and the new
                // message becomes entry 20.
                messages.remove(0);
                // If capacity was lowered below the current size, one removal is not enough, so
                // the message is dropped. For example, with 20 stored and capacity 10, 19 remain.
                if (messages.size() < capacity) {
                    messages.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class InstanceHolder {
        public static LogBuffer INSTANCE = new LogBuffer();

        public static LogBuffer getInstance() {
            return INSTANCE;
        }
    }
}
