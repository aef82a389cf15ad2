/*
 * The base for every user-event log, holding a creation time and a base-info string. Each
 * constructor path ends in the private constructor, which sets both fields. It then asks
 * Uatu2BaseLogData for base info through a callback that may replace the value later.
 */
package com.evrario.uatu2.model.uelog;

import com.evrario.uatu2.model.commonlog.Uatu2BaseLogData;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Uatu2UELog {
    private final long time;
    /**
     * Stays mutable because the obtain callback writes it after construction.
     */
    private String baseInfo = "";

    public final String getBaseInfo() {
        return baseInfo;
    }

    public final long getTime() {
        return time;
    }

    public final void setBaseInfo(String baseInfo) {
        this.baseInfo = baseInfo;
    }

    private Uatu2UELog(long time, String baseInfo) {
        this.time = time;
        this.baseInfo = baseInfo;
        // The callback runs setBaseInfo, so whatever it delivers overrides the value passed in.
        Uatu2BaseLogData.INSTANCE.obtain(it -> {
            setBaseInfo(it);
            return Unit.INSTANCE;
        });
    }

    public Uatu2UELog() {
        // Mask 3 sets both bits, so the passed 0 and null are ignored in favour of the current
        // time and "".
        this(0L, null, 3, null);
    }

    // mask 第 1 位：使用当前时间；第 2 位：使用空的 baseInfo
    public Uatu2UELog(long time, String baseInfo, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1 with baseInfo "x" keeps "x" but takes the clock time, and mask 2 with
        // time 500 keeps 500 but clears baseInfo.
        this((mask & 1) != 0 ? System.currentTimeMillis() : time, (mask & 2) != 0 ? "" : baseInfo, null);
    }

    public Uatu2UELog(long time, String baseInfo, DefaultConstructorMarker marker) {
        this(time, baseInfo);
    }
}
