/*
 * Represents one requested log operation: adding a given Uatu2UELog, uploading, or clearing all
 * logs. AddLog carries its log, while UploadLog and ClearAllLog hold no data and are used through
 * their shared INSTANCE values.
 */
package com.evrario.uatu2.manager;

import com.evrario.uatu2.model.uelog.Uatu2UELog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Uatu2LogOperateMode {

    /**
     * Private, yet the nested subclasses can still call it.
     */
    private Uatu2LogOperateMode() {
    }

    // Constructor taking the default-constructor marker
    public Uatu2LogOperateMode(DefaultConstructorMarker marker) {
        this();
    }

    public static final class AddLog extends Uatu2LogOperateMode {

        private final Uatu2UELog log;

        public AddLog(Uatu2UELog log) {
            // A null log is rejected here with an exception.
            Intrinsics.checkNotNullParameter(log, "log");
            this.log = log;
        }

        public final Uatu2UELog getLog() {
            return log;
        }
    }

    public static final class UploadLog extends Uatu2LogOperateMode {

        public static final Uatu2LogOperateMode.UploadLog INSTANCE = new Uatu2LogOperateMode.UploadLog();

        private UploadLog() {
        }
    }

    public static final class ClearAllLog extends Uatu2LogOperateMode {

        public static final Uatu2LogOperateMode.ClearAllLog INSTANCE = new Uatu2LogOperateMode.ClearAllLog();

        private ClearAllLog() {

        }
    }


}
