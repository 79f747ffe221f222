package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the location SDK's client, which no registry serves: only the members AmapLoc
 * calls. On the main looper it hands its listener the device's newest fix from LocationManager,
 * once or every interval until stopped, or error code 1 when the device has none. In background
 * mode it shows the notification it is given.
 */
public class AMapLocationClient {
    private static boolean privacyAgreed;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::deliver;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private int notificationId;

    /** Refused until the privacy terms are agreed. */
    public AMapLocationClient(Context context) {
        if (!privacyAgreed) {
            throw new IllegalStateException("privacy terms not agreed");
        }
        this.context = context.getApplicationContext();
    }

    /** Nothing is shown here. */
    public static void updatePrivacyShow(Context context, boolean contains, boolean shown) {
    }

    public static void updatePrivacyAgree(Context context, boolean agreed) {
        privacyAgreed = agreed;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopLocation() {
        handler.removeCallbacks(tick);
    }

    public void enableBackgroundLocation(int id, Notification notification) {
        notificationId = id;
        notifications().notify(id, notification);
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        if (removeNotification) {
            notifications().cancel(notificationId);
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void deliver() {
        if (!option.onceLocation) {
            handler.postDelayed(tick, option.interval);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : option.locationMode.providers) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                    fix = last;
                }
            } catch (SecurityException e) {
                // without the location permission the device gives no fix
            }
        }
        AMapLocation location = fix != null ? new AMapLocation(fix, 0, "")
                : new AMapLocation(new Location(""), 1, "no location fix on the device");
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
