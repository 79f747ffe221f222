package com.amap.api.location;

/**
 * Stand-in for the location SDK's listener, which no registry serves: it receives each fix, or
 * the error in its place.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
