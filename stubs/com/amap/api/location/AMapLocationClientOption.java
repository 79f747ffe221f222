package com.amap.api.location;

import android.location.LocationManager;

/**
 * Stand-in for the location SDK's client options, which no registry serves: only the setters
 * AmapLoc calls. The mode names the device's providers that the fixes come from. There is no
 * location or address server here, so the timeout, sensor, address and mock settings change
 * nothing.
 */
public class AMapLocationClientOption {
    boolean onceLocation;
    long interval = 1000;
    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public void setOnceLocation(boolean once) {
        onceLocation = once;
    }

    /** Milliseconds between fixes when not once. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
    }

    public void setHttpTimeOut(long timeout) {
    }

    public void setSensorEnable(boolean enable) {
    }

    public void setNeedAddress(boolean need) {
    }

    public void setMockEnable(boolean enable) {
    }

    /** Each mode takes the newest fix of its providers. */
    public enum AMapLocationMode {
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER),
        Device_Sensors(LocationManager.GPS_PROVIDER),
        Battery_Saving(LocationManager.NETWORK_PROVIDER);

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }
}
