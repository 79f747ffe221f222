package com.lt.plugin;

import android.content.Context;
import android.location.LocationManager;
import android.os.Debug;
import android.view.View;

import androidx.core.location.LocationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers plugin calls through PluginCallback.onResult(code, data, keep); keep leaves the callback
 * open for later answers. A null callback is ignored.
 */
public class PluginResponder {

    public static void respond(int code, String message, PluginCallback callback) {
        respondKeep(code, message, callback, false);
    }

    public static void respondKeep(int code, String message, PluginCallback callback, boolean keep) {
        if (callback != null) {
            callback.onResult(code, message, keep);
        }
    }

    /**
     * Code 0 with the data.
     */
    public static void respondData(String data, PluginCallback callback) {
        respond(0, data, callback);
    }

    public static void sendBoolean(boolean value, PluginCallback callback) {
        respondData(String.valueOf(value), callback);
    }

    /**
     * An event for a listener, which stays open; the id goes with the event's JSON.
     */
    public static void respondEvent(String id, String json, PluginCallback callback) {
        try {
            respondKeep(0, new JSONObject(json).put("id", id).toString(), callback, true);
        } catch (JSONException e) {
            respondKeep(0, json, callback, true);
        }
    }

    public static boolean isDebug() {
        return Debug.isDebuggerConnected();
    }

    public static boolean isLocationServiceOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
