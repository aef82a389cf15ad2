/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClientOption), which no
 * registry serves. AMapLocationClient reads the mode (high accuracy prefers GPS) and httpTimeOut
 * (how long it waits for a fix); the other options are kept only.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationPurpose { SignIn, Transport, Sport }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationPurpose locationPurpose;
    /**
     * The client here never reads this and always starts from the providers' last-known location,
     * whereas AMap's client uses its cache only while this is on.
     */
    private boolean locationCacheEnable = true;
    private boolean onceLocationLatest = false;
    private boolean mockEnable = true;
    private long httpTimeOut = 30000L;

    public AMapLocationMode getLocationMode() { return locationMode; }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }

    public AMapLocationPurpose getLocationPurpose() { return locationPurpose; }

    public void setLocationPurpose(AMapLocationPurpose purpose) { locationPurpose = purpose; }

    public boolean isLocationCacheEnable() { return locationCacheEnable; }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) { locationCacheEnable = enable; return this; }

    public boolean isOnceLocationLatest() { return onceLocationLatest; }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) { onceLocationLatest = latest; return this; }

    public boolean isMockEnable() { return mockEnable; }

    public AMapLocationClientOption setMockEnable(boolean enable) { mockEnable = enable; return this; }

    public long getHttpTimeOut() { return httpTimeOut; }

    public AMapLocationClientOption setHttpTimeOut(long timeOut) { httpTimeOut = timeOut; return this; }
}
