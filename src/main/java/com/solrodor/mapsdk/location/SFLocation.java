/*
 * A Parcelable wrapper that pairs a map provider type with an AMapLocation. Coordinate reads and
 * writes go straight through to the wrapped location. Time reads pass through TimeConverter before
 * being returned or formatted, while setTime writes the raw value unchanged. writeToParcel writes
 * the type and then the location, and the private Parcel constructor reads them back in that same
 * order, so the two must change together. CREATOR is the entry point Android uses to rebuild
 * instances.
 */
package com.solrodor.mapsdk.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.AMapLocation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SFLocation implements Parcelable {
    public static final SFLocationCreator CREATOR;
    /**
     * A per-instance formatter with the pattern yyyy-MM-dd HH:mm:ss, using the default locale and
     * time zone. It is not written to the parcel; each constructor creates a new one.
     */
    private final SimpleDateFormat dateFormat;
    private SFMapType mapType;
    private AMapLocation location;

    private SFLocation(Parcel parcel) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Parcelable parcelable = parcel.readParcelable(SFMapType.class.getClassLoader());
        // A null read fails here at once, rather than on the first use of the field.
        Intrinsics.checkExpressionValueIsNotNull(parcelable, "`in`.readParcelable(SFMa…::class.java.classLoader)");
        this.mapType = (SFMapType) parcelable;
        parcelable = parcel.readParcelable(AMapLocation.class.getClassLoader());
        Intrinsics.checkExpressionValueIsNotNull(parcelable, "`in`.readParcelable(AMap…::class.java.classLoader)");
        this.location = (AMapLocation) parcelable;
    }

    public SFLocation(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    public SFLocation(SFMapType mapType, AMapLocation location) {
        Intrinsics.checkParameterIsNotNull(mapType, "mapType");
        Intrinsics.checkParameterIsNotNull(location, "location");
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.mapType = mapType;
        this.location = location;
    }

    /**
     * For example, a value of 0 formats as 1970-01-01 00:00:00 when the default time zone is UTC.
     */
    private final String formatTime(long time) {
        String formatted = this.dateFormat.format(new Date(time));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "DEFAULT_FORMAT.format(Date(time))");
        return formatted;
    }

    public final double getLatitude() {
        return this.location.getLatitude();
    }

    public final double getLongitude() {
        return this.location.getLongitude();
    }

    public final float getAccuracy() {
        return this.location.getAccuracy();
    }

    public final float getSpeed() {
        return this.location.getSpeed();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final long getTime() {
        // getTime and getFormattedTime convert the stored time the same way, so both describe the
        // same instant.
        return TimeConverter.INSTANCE.convertTime(this.location.getTime());
    }

    public final String getFormattedTime() {
        return this.formatTime(TimeConverter.INSTANCE.convertTime(this.location.getTime()));
    }

    /**
     * The setters change the wrapped AMapLocation itself, so any other holder of that object sees
     * the change.
     */
    public final void setLatitude(double latitude) {
        this.location.setLatitude(latitude);
    }

    public final void setLongitude(double longitude) {
        this.location.setLongitude(longitude);
    }

    /**
     * The value is stored without going through TimeConverter, so the value getTime reads back may
     * differ from the one set here.
     */
    public final void setTime(long time) {
        this.location.setTime(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        dest.writeParcelable(this.mapType, flags);
        dest.writeParcelable(this.location, flags);
    }

    static {
        SFLocationCreator creator = new SFLocationCreator((DefaultConstructorMarker) null);
        CREATOR = creator;
    }

    public static final class SFLocationCreator implements Creator<SFLocation> {
        private SFLocationCreator() {
        }

        public SFLocationCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public SFLocation createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new SFLocation(parcel, null);
        }

        @Override
        public SFLocation[] newArray(int size) {
            return new SFLocation[size];
        }
    }
}
