/*
 * Static helpers the plugins share: dp to pixel conversion, building JSON and maps, Gson
 * conversion, paths to private files, registering receivers, launching the app and a loading
 * dialog that cannot be cancelled. JsonBuilder gathers entries in a JSONObject, and the function
 * chosen by its factory turns that object into the result of build(). MapBuilder gathers entries
 * in a HashMap and hands back that map.
 */
package com.lt.plugin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the plugins.
 */
public class AppLauncher {
    /**
     * One Gson instance serves fromJson, parseMap and toJsonString. Gson instances are
     * thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static int dpToPx(Context context, int dp) {
        // The pixel value is rounded to the nearest whole pixel, so 10 dp at density 2.75 is 27.5
        // and becomes 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a JSON object; build() gives its text.
     */
    public static JsonBuilder<String> jsonBuilder(int capacity) {
        // build() returns the object's text through JSONObject::toString.
        return new JsonBuilder<>(JSONObject::toString);
    }

    /**
     * Builds a JSON object; build() gives the object, which nests as an object in another.
     */
    public static JsonBuilder<JSONObject> jsonObject(int capacity) {
        // The identity function returns the JSONObject itself, which JSONObject.wrap leaves as it
        // is, so putting it into another builder nests an object rather than a quoted string.
        return new JsonBuilder<>(json -> json);
    }

    public static MapBuilder newMapBuilder(int capacity) {
        return new MapBuilder(capacity);
    }

    /**
     * Null for text that does not parse into the type.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Only syntax errors are turned into null, and any other exception reaches the caller.
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> T parseMap(String json, TypeToken<T> type) {
        // There is no catch here, so malformed text throws JsonSyntaxException. The TypeToken
        // keeps generic types such as Map<String, Object> that a Class cannot express.
        return GSON.fromJson(json, type.getType());
    }

    public static String toJsonString(Object value) {
        return GSON.toJson(value);
    }

    /**
     * A file of that name in the app's private files.
     */
    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // The flagged overload exists from API 33. RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The app's launch intent, with the data when given; null when the app has no launcher.
     */
    public static Intent buildMainIntent(Context context, Uri data) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null && data != null) {
            intent.setData(data);
        }
        return intent;
    }

    public static void launchApp(Context context, Uri data) {
        Intent intent = buildMainIntent(context, data);
        if (intent != null) {
            // NEW_TASK is needed because the context may not be an activity, for example a
            // service.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static Dialog createLoadingDialog(ActivityBase activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // The user cannot dismiss it, so the caller must keep the returned dialog and dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static class JsonBuilder<T> {
        private final JSONObject json = new JSONObject();
        private final UnaryCallback<JSONObject, T> result;

        JsonBuilder(UnaryCallback<JSONObject, T> result) {
            this.result = result;
        }

        /**
         * Maps, lists and nested objects are kept as JSON; a null value is written as null.
         */
        public JsonBuilder<T> put(String key, Object value) {
            try {
                // A JSONException, for example from a NaN or infinite double, is rethrown
                // unchecked so that put can stay chained.
                json.put(key, JSONObject.wrap(value));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public T build() {
            return result.invoke(json);
        }

        @Override
        public String toString() {
            // This always gives the text, whatever build() returns.
            return json.toString();
        }
    }

    public static class MapBuilder {
        private final Map<String, Object> map;

        MapBuilder(int capacity) {
            // The capacity only sizes the HashMap at the start and does not limit the number of
            // entries.
            map = new HashMap<>(capacity);
        }

        public MapBuilder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            // This returns the builder's own map, not a copy, so later puts through this builder
            // show in it.
            return map;
        }
    }
}
