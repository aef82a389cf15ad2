/*
 * Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClient), which no registry
 * serves. It hands on to Android's LocationManager: startLocation delivers, on the main thread, the
 * newest last-known location of the enabled providers if there is one, otherwise the first update
 * from them; with no permission it answers error 12, with no fix within httpTimeOut error 13.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationListener updates;
    private Runnable timeout;

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) throw new IllegalArgumentException("context is null");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public AMapLocationClientOption getLocationOption() {
        return option;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public AMapLocationListener getLocationListener() {
        return listener;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (manager != null) {
            List<String> enabled = manager.getProviders(true);
            AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
            String[] order = mode == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                    ? new String[]{LocationManager.GPS_PROVIDER}
                    : mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                    ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                    : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String p : order) {
                if (enabled.contains(p)) providers.add(p);
            }
        }
        if (providers.isEmpty()) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider enabled");
            return;
        }
        try {
            Location best = null;
            for (String p : providers) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            if (best != null) {
                deliver(new AMapLocation(best));
                return;
            }
            updates = new LocationListener() {
                // This stops after the first fix, so each startLocation gives one location, unlike
                // AMap's client, which by default keeps delivering locations at an interval until
                // stopLocation.
                @Override public void onLocationChanged(Location location) { stopLocation(); deliver(new AMapLocation(location)); }
                @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
                @Override public void onProviderEnabled(String provider) { }
                @Override public void onProviderDisabled(String provider) { }
            };
            for (String p : providers) {
                manager.requestLocationUpdates(p, 0L, 0f, updates, Looper.getMainLooper());
            }
            timeout = new Runnable() {
                @Override public void run() {
                    stopLocation();
                    deliverError(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location fix in time");
                }
            };
            // Here httpTimeOut bounds the wait for any fix, whereas AMap applies it to its network
            // location request.
            handler.postDelayed(timeout, option.getHttpTimeOut());
        } catch (SecurityException e) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing");
        }
    }

    public void stopLocation() {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
        if (updates != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) manager.removeUpdates(updates);
            updates = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliverError(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        deliver(location);
    }

    private void deliver(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override public void run() {
                AMapLocationListener l = listener;
                if (l != null) l.onLocationChanged(location);
            }
        });
    }
}
