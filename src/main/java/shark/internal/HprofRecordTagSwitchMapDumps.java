package shark.internal;

import shark.HprofRecordTag;

/** Maps HprofRecordTag ordinals to case indices in a switch over dump records and sticky class roots. */
@kotlin.Metadata
public final class HprofRecordTagSwitchMapDumps {
    /**
     * Only five tags are set; every other ordinal stays 0 and reaches the default branch.
     */
    public static final int[] $SwitchMap$shark$HprofRecordTag = new int[HprofRecordTag.values().length];

    static {
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.CLASS_DUMP.ordinal()] = 1;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.INSTANCE_DUMP.ordinal()] = 2;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.OBJECT_ARRAY_DUMP.ordinal()] = 3;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.PRIMITIVE_ARRAY_DUMP.ordinal()] = 4;
        // ROOT_STICKY_CLASS is the one root tag mapped here, sharing this switch with the dump
        // records.
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_STICKY_CLASS.ordinal()] = 5;
    }
}
