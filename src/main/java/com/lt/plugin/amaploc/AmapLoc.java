/*
 * Wraps the AMap location SDK so the plugin host can get one-shot fixes or watch position
 * continuously, with a notification while watching. getCurrentPosition parses options and calls
 * requestLocation. That method checks that location services are on, then chains permission
 * requests: fine location, plus background location and notifications when watching on newer
 * Android. startLocation then configures and starts one reused AMapLocationClient. Fixes arrive
 * through LocationListenerAdapter as LocationResult objects, and when postToUrl is set, each
 * result or error is also POSTed as JSON after the caller's callback.
 */
package com.lt.plugin.amaploc;

import com.koushikdutta.ion.Ion;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.amap_loc.R;
import com.lt.plugin.PluginResponder;
import com.lt.plugin.ResultCallback;
import com.lt.plugin.PluginFlag;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.AppLauncher;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import v2.LocationOptions;
import v2.LocationResult;

/**
 * 高德地图的定位插件：支持单次定位，连续定位，后台定位。
 *
 * <p>设置了 postToUrl 时，定位结果会同时以 POST 方式提交到该地址。
 *
 * <ol>
 *   <li>连续定位按照以下流程进行：[请求定位权限]->[请求后台定位权限]->[请求通知权限]->[后台定位]
 *   <li>单次定位按照以下流程进行：[请求定位权限]->[单次定位]
 * </ol>
 */
public class AmapLoc implements PluginFlag {
    /**
     * Records that the SDK's privacy show and agree calls have run; they run once, just before the
     * first client is created.
     */
    private boolean privacyAgreed = false;
    /**
     * Created lazily by startLocation and reused for every later request; stop only halts it.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Listener for the current request, kept so it can be unregistered before the next request
     * installs its own.
     */
    private LocationListenerAdapter locationListener = null;

    /**
     * Third link of the watch chain, reached with the background-location result. On Android 13
     * and later it asks for POST_NOTIFICATIONS and starts location whatever the answer; on older
     * versions it starts location directly. Its parameter order (base before options) differs from
     * the neighbouring methods.
     */
    private void requestNotificationPermission(
            ActivityBase base,
            LocationOptions options,
            ResultCallback<LocationResult, String> callback,
            Boolean granted,
            Boolean alreadyGranted) {
        if (granted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                base.requestPermissions(
                        (notifyGranted, notifyAlreadyGranted) ->
                                startLocationAfterPermission(
                                        options, base, callback, notifyGranted, notifyAlreadyGranted),
                        new String[] {Manifest.permission.POST_NOTIFICATIONS});
            } else {
                startLocation(options, base, callback);
            }
        } else if (callback != null) {
            // A refused background permission ends the request with this message and no result.
            callback.onResult(
                    null,
                    "没有后台定位权限，请开启始终允许定位。");
        }
    }

    /**
     * Second link, reached with the fine-location result. Only watch requests on Android 10 and
     * later ask for background location; one-shot requests, and watches on older versions, start
     * at once.
     */
    private void requestBackgroundPermission(
            LocationOptions options,
            ActivityBase base,
            ResultCallback<LocationResult, String> callback,
            Boolean granted,
            Boolean alreadyGranted) {
        if (granted) {
            if (options.watch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                base.requestPermissions(
                        (backgroundGranted, backgroundAlreadyGranted) -> requestNotificationPermission(
                                base, options, callback, backgroundGranted, backgroundAlreadyGranted),
                        new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION});
            } else {
                startLocation(options, base, callback);
            }
        } else if (callback != null) {
            // Fine location refused: the caller gets this error and nothing starts.
            callback.onResult(null, "没有地理定位权限");
        }
    }

    /** 针对后台定位，通知栏显示定位 */
    private Notification buildNotification(LocationOptions options, Context context) {
        String channelName = "定位";
        String id = "AMAP_LOC";
        // The channel is created on every call under the same id, and tapping the notification
        // opens the app's main intent through an immutable PendingIntent.
        NotificationChannelCompat channel =
                new NotificationChannelCompat.Builder(id, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(channelName)
                        .build();
        NotificationManagerCompat.from(context).createNotificationChannel(channel);

        Intent resultIntent = AppLauncher.buildMainIntent(context, null);

        // An empty title or content in the options falls back to the plugin's string resources.
        return new NotificationCompat.Builder(context, id)
                .setContentIntent(
                        PendingIntent.getActivity(
                                context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(R.mipmap.notify_icon)
                .setContentTitle(
                        TextUtils.isEmpty(options.notifyTitle)
                                ? context.getString(R.string.notify_title)
                                : options.notifyTitle)
                .setContentText(
                        TextUtils.isEmpty(options.notifyContent)
                                ? context.getString(R.string.notify_content)
                                : options.notifyContent)
                .build();
    }

    /** 后台或者单次定位 */
    private void startLocation(
            LocationOptions options,
            ActivityBase base,
            ResultCallback<LocationResult, String> callback) {
        // An existing client is stopped and detached from its listener before new options are
        // applied. Otherwise a client is created, and if construction throws, the exception
        // message goes to the callback and the request ends.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.setLocationListener(null);
        } else {
            try {
                if (!privacyAgreed) {
                    AMapLocationClient.updatePrivacyShow(base, true, true);
                    AMapLocationClient.updatePrivacyAgree(base, true);
                    privacyAgreed = true;
                }
                locationClient = new AMapLocationClient(base.getApplicationContext());
            } catch (Exception ex) {
                if (callback != null) {
                    callback.onResult(null, ex.getMessage());
                }
                return;
            }
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Watch mode turns on background location with the notification built above. The interval
        // is in seconds, and zero or negative counts as 1: 0 gives 1000 ms and 5 gives 5000 ms.
        if (options.watch) {
            option.setOnceLocation(false);
            locationClient.enableBackgroundLocation(2001, buildNotification(options, base));
            option.setInterval((options.watchInterval <= 0 ? 1 : options.watchInterval) * 1000L);
        } else {
            // One-shot mode switches background location off in case an earlier watch left it on.
            locationClient.disableBackgroundLocation(true);
            option.setOnceLocation(true);
        }
        // Modes 2 and 3 select device sensors and battery saving; any other value, including 0,
        // falls back to high accuracy.
        switch (options.locationMode) {
            case 2:
                option.setLocationMode(
                        AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            case 3:
                option.setLocationMode(
                        AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            default:
                option.setLocationMode(
                        AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        }
        // The timeout is in seconds and must be 1–60, otherwise 30 is used: 10 gives 10000 ms, and
        // 0 or 90 give 30000 ms.
        option.setHttpTimeOut(1000 * ((options.timeOut < 1 || options.timeOut > 60) ? 30 : options.timeOut));
        option.setSensorEnable(true);

        option.setNeedAddress(!options.notAddress);
        option.setMockEnable(true);

        //解析相对地址
        if(!TextUtils.isEmpty(options.postToUrl)&&!URLUtil.isHttpsUrl(options.postToUrl)&&!URLUtil.isHttpUrl(options.postToUrl)){
            WebView webView=base.getWebView();
            if(webView!=null){
                try {
                    options.postToUrl= new URL(new URL(webView.getUrl()),options.postToUrl).toString();
                }catch (Exception ignored){

                }
            }
        }
        // A non-null context doubles as the flag that posting is on; it is set only when the
        // possibly resolved URL is http or https.
        Context context = null;
        if (!TextUtils.isEmpty(options.postToUrl)
                && (URLUtil.isHttpsUrl(options.postToUrl)
                        || URLUtil.isHttpUrl(options.postToUrl))) {
            context = base.getApplicationContext();
        }

        // The previous request's listener is unregistered so that new fixes never reach an old
        // callback.
        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        // When posting is on, the callback is wrapped so the caller is notified first and the POST
        // follows; the locals are copies because the lambda needs effectively final captures.
        if (context != null) {
            Context postContext = context;
            ResultCallback<LocationResult, String> callerCallback = callback;
            callback =
                    (result, errorMessage) ->
                            deliverResult(
                                    callerCallback,
                                    postContext,
                                    options,
                                    result,
                                    errorMessage);
        }
        // The adapter wraps whichever callback the step above produced, and is installed together
        // with the option before the client starts.
        locationListener = new LocationListenerAdapter(callback);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * For each result or error, the caller's callback runs first and then a JSON body is POSTed. A
     * result is re-serialised into a map of its fields, while an error becomes errorCode 2 plus
     * the message. asString starts the request without waiting for or reading the response, and a
     * 5-second timeout applies.
     */
    private void deliverResult(
            ResultCallback<LocationResult, String> callback,
            Context context,
            LocationOptions options,
            LocationResult result,
            String errorMessage) {
        if (callback != null) {
            callback.onResult(result, errorMessage);
        }

        Map<String, Object> data;
        if (result != null) {
            data = AppLauncher.parseMap(
                    AppLauncher.toJsonString(result), new TypeToken<Map<String, Object>>() {});
        } else {
            data = new HashMap<>(2);
            data.put("errorCode", 2);
            data.put("errorMessage", errorMessage);
        }
        Ion.with(context)
                .load("POST", options.postToUrl)
                .setTimeout(5000)
                .setJsonPojoBody(data)
                .asString();
    }

    /**
     * options.watch is passed as respondKeep's last argument for both outcomes; success answers
     * code 0 with the result as JSON, and failure answers code 1 with the error text.
     */
    private static void sendPluginResult(
            PluginCallback callback, LocationOptions options, LocationResult result, String error) {
        if (result != null) {
            PluginResponder.respondKeep(
                    0, AppLauncher.toJsonString(result), callback, options.watch);
        } else {
            PluginResponder.respondKeep(1, error, callback, options.watch);
        }
    }

    /** 启动定位 */
    private void startLocationAfterPermission(
            LocationOptions options,
            ActivityBase base,
            ResultCallback<LocationResult, String> resultCallback,
            Boolean granted,
            Boolean alreadyGranted) {
        // The grant flags are ignored, so location starts even when notifications were refused.
        startLocation(options, base, resultCallback);
    }

    /** 单次定位或者启动定位 */
    public void getCurrentPosition(JSONObject params, ActivityBase base, PluginCallback callback) {
        LocationOptions options = AppLauncher.fromJson(params.toString(), LocationOptions.class);
        // Parameters that cannot be parsed are answered with code 1; otherwise every result or
        // error goes through sendPluginResult.
        if (options == null) {
            PluginResponder.respond(1, "参数不足", callback);
            return;
        }
        requestLocation(
                options,
                base,
                (result, errorMessage) ->
                        sendPluginResult(callback, options, result, errorMessage));
    }

    /** 停止定位 */
    public void stop(JSONObject params, ActivityBase base, PluginCallback callback) {
        // Halts updates and turns background mode off, but keeps the client and listener for
        // reuse; it answers code 0 even when nothing was running.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.disableBackgroundLocation(true);
        }
        PluginResponder.respond(0, "", callback);
    }

    /**
     * 请求定位
     *
     * @param locationOptions 选项
     * @param callback 收到结果回调
     */
    public void requestLocation(
            LocationOptions locationOptions,
            ActivityBase base,
            ResultCallback<LocationResult, String> callback) {
        // Null options return without invoking the callback at all.
        if (locationOptions == null) {
            return;
        }
        // With location services off, the callback gets a result with success false and no error
        // text, so callers must check success and not only the error.
        if (!PluginResponder.isLocationServiceOn(base)) {
            if (callback != null) {
                LocationResult result = new LocationResult();
                result.success = false;
                callback.onResult(result, null);
            }
            return;
        }

        // First link of the chain: the fine-location result is handed to
        // requestBackgroundPermission.
        base.requestPermissions(
                (granted, alreadyGranted) ->
                        requestBackgroundPermission(locationOptions, base, callback, granted, alreadyGranted),
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * Turns each AMap fix into a LocationResult for one callback; startLocation creates a new
     * adapter for every request.
     */
    private static class LocationListenerAdapter implements AMapLocationListener {
        private final ResultCallback<LocationResult, String> callback;

        LocationListenerAdapter(ResultCallback<LocationResult, String> callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Null fixes and a null callback are ignored.
            if (aMapLocation == null || callback == null) {
                return;
            }
            // Error code 0 means a usable fix, and every field is copied. Any other code yields a
            // null result with the message built as the code, a colon and the SDK's error info;
            // code 12 gives "12:" followed by that text.
            if (aMapLocation.getErrorCode() == 0) {
                LocationResult result = new LocationResult();
                result.success = true;
                result.latitude = aMapLocation.getLatitude();
                result.longitude = aMapLocation.getLongitude();
                result.accuracy = aMapLocation.getAccuracy();
                result.altitude = aMapLocation.getAltitude();
                result.speed = aMapLocation.getSpeed();
                result.bearing = aMapLocation.getBearing();
                result.buildingId = aMapLocation.getBuildingId();
                result.floor = aMapLocation.getFloor();
                result.address = aMapLocation.getAddress();
                result.street = aMapLocation.getStreet();
                result.streetNumber = aMapLocation.getStreetNum();
                result.district = aMapLocation.getDistrict();
                result.city = aMapLocation.getCity();
                result.province = aMapLocation.getProvince();
                result.country = aMapLocation.getCountry();
                result.cityCode = aMapLocation.getCityCode();
                result.adCode = aMapLocation.getAdCode();
                result.poiName = aMapLocation.getPoiName();
                result.aoiName = aMapLocation.getAoiName();
                result.locationDetail = aMapLocation.getLocationDetail();
                result.locationType = aMapLocation.getLocationType();
                int gpsAccuracyStatus = aMapLocation.getGpsAccuracyStatus();
                // The numeric GPS accuracy status becomes a label, and any value other than 0 or 1
                // is reported as unknown.
                switch (gpsAccuracyStatus) {
                    case 0:
                        result.gpsAccuracyStatus = "GPS_ACCURACY_BAD";
                        break;
                    case 1:
                        result.gpsAccuracyStatus = "GPS_ACCURACY_GOOD";
                        break;
                    default:
                        result.gpsAccuracyStatus = "GPS_ACCURACY_UNKNOWN";
                        break;
                }
                callback.onResult(result, null);
            } else {
                callback.onResult(
                        null, aMapLocation.getErrorCode() + ":" + aMapLocation.getErrorInfo());
            }
        }
    }
}
