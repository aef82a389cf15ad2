/*
 * Builds a lookup table that turns each HprofRecordTag constant's ordinal into a small case
 * number, so a switch on record tags can branch on a dense int. The static initializer gives 22
 * tags the numbers 1 to 22. Every other tag keeps the array default of 0, which matches none of
 * those cases. The table is filled once, when the class is initialized.
 */
package shark.internal;

import shark.HprofRecordTag;

/** Maps each HprofRecordTag ordinal to its case index in a switch over all parsed record tags. */
@kotlin.Metadata
public final class HprofRecordTagSwitchMapFull {
    /**
     * Sized to the enum's constant count so every ordinal indexes in range; a tag with ordinal k
     * reads slot k.
     */
    public static final int[] $SwitchMap$shark$HprofRecordTag = new int[HprofRecordTag.values().length];

    static {
        // Numbers follow assignment order: strings get 1, class loads get 2, and the root kinds
        // get 3 through 18.
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.STRING_IN_UTF8.ordinal()] = 1;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.LOAD_CLASS.ordinal()] = 2;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_UNKNOWN.ordinal()] = 3;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_JNI_GLOBAL.ordinal()] = 4;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_JNI_LOCAL.ordinal()] = 5;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_JAVA_FRAME.ordinal()] = 6;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_NATIVE_STACK.ordinal()] = 7;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_STICKY_CLASS.ordinal()] = 8;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_THREAD_BLOCK.ordinal()] = 9;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_MONITOR_USED.ordinal()] = 10;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_THREAD_OBJECT.ordinal()] = 11;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_INTERNED_STRING.ordinal()] = 12;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_FINALIZING.ordinal()] = 13;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_DEBUGGER.ordinal()] = 14;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_REFERENCE_CLEANUP.ordinal()] = 15;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_VM_INTERNAL.ordinal()] = 16;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_JNI_MONITOR.ordinal()] = 17;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.ROOT_UNREACHABLE.ordinal()] = 18;
        // Heap-dump object records take 19 to 22, after all the roots.
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.CLASS_DUMP.ordinal()] = 19;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.INSTANCE_DUMP.ordinal()] = 20;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.OBJECT_ARRAY_DUMP.ordinal()] = 21;
        $SwitchMap$shark$HprofRecordTag[HprofRecordTag.PRIMITIVE_ARRAY_DUMP.ordinal()] = 22;
    }
}
