/*
 * A log entry for a tracking event, carrying a track type and free text. It renders itself as a
 * star-separated line using the time and base info set up by Uatu2UELog.
 */
package com.evrario.uatu2.model.uelog;

import com.evrario.uatu2.helper.Uatu2ExtKt;

public final class Uatu2TrackLog extends Uatu2UELog {
    private final Uatu2TrackType type;
    private final String trackInfo;

    public final String getTrackInfo() {
        return trackInfo;
    }

    public final Uatu2TrackType getType() {
        return type;
    }

    public Uatu2TrackLog(Uatu2TrackType type, String trackInfo) {
        // 使用默认的 time 与 baseInfo
        super(0L, null, 3, null);
        this.type = type;
        this.trackInfo = trackInfo;
    }

    @Override
    public String toString() {
        // Output has the form time*trace*type*info, for example "1000*trace*normal*" followed by
        // trackInfo after toSBC has converted it.
        return getTime() + "*trace*" + type.getValue() + "*" + Uatu2ExtKt.toSBC(trackInfo);
    }
}
