/*
 * A map provider choice that can travel in a Parcel as a single int. writeToParcel stores mValue,
 * and the creator turns the int it reads back into a constant by indexing values().
 */
package com.solrodor.mapsdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum SFMapType implements Parcelable {
    BAIDU(0),
    AMAP(1);

    public static final SFMapTypeCreator CREATOR;
    /**
     * This is the value written to the parcel. BAIDU is 0 and AMAP is 1, which match their
     * ordinals, so reading by index returns the same constant. A new constant whose value differs
     * from its position would come back as a different constant.
     */
    private final int mValue;

    private SFMapType(int mValue) {
        this.mValue = mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeInt(this.mValue);
    }

    static {
        SFMapTypeCreator creator = new SFMapTypeCreator((DefaultConstructorMarker) null);
        CREATOR = creator;
    }

    public static final class SFMapTypeCreator implements Creator<SFMapType> {
        private SFMapTypeCreator() {
        }

        public SFMapTypeCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public SFMapType createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            // The stored int is used as the ordinal of the constant
            return values()[parcel.readInt()];
        }

        @Override
        public SFMapType[] newArray(int size) {
            return new SFMapType[size];
        }
    }
}
