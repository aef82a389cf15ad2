/*
 * Turns the mem_leak settings JSON into an EventRule2, copying each known threshold key that is
 * present. MemMonitor registers it for the mem_leak rule before requesting that rule.
 */
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryRuleTransform implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject jsonObject) {
        EventRule2 eventRule2 = new EventRule2();
        // A null object yields a rule with every threshold left at -1, so the trigger rules fall
        // back to their defaults.
        if (jsonObject != null) {
            // The monitor's logger may not be set, hence the null check before each log.
            if (MemMonitor.getInstance().getLogger() != null) {
                MemMonitor.getInstance().getLogger().d("java mem setting is " + jsonObject.toString());
            }
            // One try covers every key, so a value of the wrong type stops parsing at that key.
            // Keys read earlier keep their values, and later ones stay at -1.
            try {
                if (jsonObject.has("javaMemUsageThreshold")) {
                    double memUsageThreshold = jsonObject.getDouble("javaMemUsageThreshold");
                    eventRule2.setUsageThreshold(memUsageThreshold);
                }

                if (jsonObject.has("javaMemUsageMaxThreshold")) {
                    double memMaxUsageThreshold = jsonObject.getDouble("javaMemUsageMaxThreshold");
                    eventRule2.setUsageMaxThreshold(memMaxUsageThreshold);
                }

                if (jsonObject.has("javaMemGrowthThreshold")) {
                    int memGrowthThreshold = jsonObject.getInt("javaMemGrowthThreshold");
                    eventRule2.setGrowthThreshold(memGrowthThreshold);
                }

                if (jsonObject.has("threadNumThreshold")) {
                    int threadNumThreshold = jsonObject.getInt("threadNumThreshold");
                    eventRule2.setThreadNumThreshold(threadNumThreshold);
                }

                if (jsonObject.has("fdNumThreshold")) {
                    int fdNumThreshold = jsonObject.getInt("fdNumThreshold");
                    eventRule2.setFdNumThreshold(fdNumThreshold);
                }

                // Given in kilobytes; EventRule2 converts it to bytes when it is read.
                if (jsonObject.has("javaLargeObjectThreshold")) {
                    int largeObjectThreshold = jsonObject.getInt("javaLargeObjectThreshold");
                    eventRule2.setLargeObjectThreshold(largeObjectThreshold);
                }
            } catch (JSONException ignore) {
            }
        } else {
            if (MemMonitor.getInstance().getLogger() != null) {
                MemMonitor.getInstance().getLogger().d("java mem setting is empty");
            }
        }
        return eventRule2;
    }
}
