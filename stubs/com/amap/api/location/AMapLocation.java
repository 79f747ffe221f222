package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the location SDK's fix, which no registry serves: the device's fix with an error
 * code (0 for a fix) and its info. There is no geocoding server here, so the address fields are
 * empty.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(Location fix, int errorCode, String errorInfo) {
        super(fix);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    private boolean isGps() {
        return LocationManager.GPS_PROVIDER.equals(getProvider());
    }

    /** 1 for a GPS fix, 2 for a fix of another provider. */
    public int getLocationType() {
        return isGps() ? 1 : 2;
    }

    /** For a GPS fix 1 (good) within 20 m, else 0 (bad); -1 (unknown) for other providers. */
    public int getGpsAccuracyStatus() {
        return !isGps() ? -1 : hasAccuracy() && getAccuracy() <= 20 ? 1 : 0;
    }

    public String getBuildingId() {
        return "";
    }

    public String getFloor() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getStreetNum() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String getPoiName() {
        return "";
    }

    public String getAoiName() {
        return "";
    }

    public String getLocationDetail() {
        return "";
    }
}
