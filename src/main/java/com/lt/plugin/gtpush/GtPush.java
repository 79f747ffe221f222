/*
 * Exposes a push SDK to the plugin bridge. Each public method takes JSON arguments and a
 * PluginCallback, forwards the request to the PushManager singleton and answers through
 * PluginResponder. initSdk must run first: initPush sets the initialized flag, and every
 * SDK-backed method except setListener returns without answering the callback while that flag is
 * false. The constructor publishes the newest instance in a static field so PushIntentService can
 * reach it. Messages the service receives come back through notifyListener to the callback saved
 * by setListener.
 */
package com.lt.plugin.gtpush;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.PluginResponder;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.AppLauncher;

import model.BadgeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GtPush extends PluginBridge implements IPluginApplicationInit {
    /**
     * Static handle read by PushIntentService. It stays null until a GtPush is constructed, and
     * each new instance replaces the previous one.
     */
    static GtPush instance;
    /**
     * Callback saved by setListener and reused for every forwarded message; null until setListener
     * runs.
     */
    private PluginCallback listener;
    /**
     * Guard flag set by initPush and checked by every SDK call except setListener.
     */
    private boolean initialized;

    public GtPush() {
        instance = this;
    }

    /**
     * Does its work once per instance, since later calls stop at the guard. It initializes the SDK
     * with the application context and attaches the debug logger only when PluginResponder reports
     * a debug build. On Android 8.0 and later it then registers a notification channel whose id
     * and name come from string resources; if either string is empty, no channel is created.
     */
    private void initPush(Context context) {
        if (this.initialized) {
            return;
        }
        Log.d("YM-GT", "initialize gtPush");
        PushManager pushManager = PushManager.getInstance();
        pushManager.initialize(context.getApplicationContext());
        if (PluginResponder.isDebug()) {
            pushManager.setDebugLogger(context, GtPush::logDebug);
        }
        // The flag is set before channel creation, so the SDK counts as ready even when no channel
        // is registered below.
        this.initialized = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.notification_channel_name);
            String channelId = context.getString(R.string.notification_channel_id);
            if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(channelId)) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }

    private static void logDebug(String message) {
        Log.d("PUSH_LOG", message);
    }

    /**
     * A missing "alias" is read as an empty string and passed on; the reply is the SDK's boolean
     * result.
     */
    public void bindAlias(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        String alias = jSONObject.optString("alias");
        PluginResponder.sendBoolean(PushManager.getInstance().bindAlias(activityBase, alias), pluginCallback);
    }

    public void getClientid(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        // Posting to the main looper makes the first check and every retry run on the UI thread,
        // whatever thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Retry up to 10 times, once per second, until a client id is available
        handler.post(new Runnable() {
            private int attempts = 0;

            @Override
            public void run() {
                // Prefers the id delivered to PushIntentService.onReceiveClientId and falls back
                // to asking the SDK directly.
                String clientid = PushIntentService.clientId;
                if (TextUtils.isEmpty(clientid)) {
                    clientid = PushManager.getInstance().getClientid(activityBase);
                }
                // One first check plus ten retries gives about ten seconds of polling. After that
                // the possibly empty id is still sent, so exactly one reply is made once
                // initialized.
                if (TextUtils.isEmpty(clientid)) {
                    if (attempts < 10) {
                        attempts++;
                        handler.postDelayed(this, 1000);
                        return;
                    }
                }
                PluginResponder.respondData(clientid, pluginCallback);
            }
        });
    }

    /**
     * Initializes the SDK and then replies through failWithDefault, which receives only the
     * callback and so cannot carry an initialization result.
     */
    public void initSdk(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        initPush(activityBase);
        failWithDefault(pluginCallback);
    }

    public void isPushTurnedOn(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        PluginResponder.sendBoolean(PushManager.getInstance().isPushTurnedOn(activityBase), pluginCallback);
    }

    public void setBadge(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        // Parses the whole argument object into BadgeInfo; a null result is answered with false.
        BadgeInfo badgeInfo = AppLauncher.fromJson(jSONObject.toString(), BadgeInfo.class);
        if (badgeInfo == null) {
            PluginResponder.sendBoolean(false, pluginCallback);
            return;
        }
        // Negative counts are clamped, so a badge of -3 is sent as 0.
        if (badgeInfo.badge < 0) {
            badgeInfo.badge = 0;
        }
        // The SDK method is chosen by an exact, case-sensitive match on the manufacturer string.
        // Any other value, including "OPPO" in capitals, falls through to setHwBadgeNum.
        String manufacturer = Build.MANUFACTURER;
        String methodName;
        if ("oppo".equals(manufacturer)) {
            methodName = "setOPPOBadgeNum";
        } else if ("vivo".equals(manufacturer)) {
            methodName = "setVivoAppBadgeNum";
        } else {
            methodName = "setHwBadgeNum";
        }
        PushManager pushManager = PushManager.getInstance();
        try {
            // The method is looked up by reflection, so a missing method only throws inside this
            // try. The reply below is true whether or not the call succeeded.
            pushManager.getClass().getMethod(methodName, Context.class, int.class).invoke(pushManager, activityBase, badgeInfo.badge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PluginResponder.sendBoolean(true, pluginCallback);
    }

    @Override
    public void setListener(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        // Replaces any earlier listener without replying and works before initialization.
        this.listener = pluginCallback;
    }

    public void setSilentTime(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        // Missing fields read as 0, so an empty object requests beginHour 0 with duration 0.
        int beginHour = jSONObject.optInt("beginHour");
        int duration = jSONObject.optInt("duration");
        PluginResponder.sendBoolean(PushManager.getInstance().setSilentTime(activityBase,
                beginHour, duration), pluginCallback);
    }

    public void setTag(JSONObject args, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        JSONArray names = args.optJSONArray("tags");
        boolean success = false;
        if (names != null && names.length() > 0) {
            List<Tag> tags = new ArrayList<>(names.length());
            for (int i = 0; i < names.length(); i++) {
                String name = names.optString(i);
                Tag tag = new Tag();
                if (!TextUtils.isEmpty(name)) {
                    tag.setName(name);
                    tags.add(tag);
                }
            }
            // Empty or missing entries are skipped above, which makes the list shorter than the
            // input, and then the whole request is refused. For example, ["a", ""] yields 1 tag
            // against a length of 2 and replies false. Success also requires the SDK to return 0.
            if (tags.size() == names.length()) {
                if (PushManager.getInstance().setTag(activityBase, tags.toArray(new Tag[0]),
                        "sn") == 0) {
                    success = true;
                }
            }
        }
        PluginResponder.sendBoolean(success, pluginCallback);
    }

    public void turnOffPush(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        PushManager.getInstance().turnOffPush(activityBase);
        failWithDefault(pluginCallback);
    }

    public void turnOnPush(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        PushManager.getInstance().turnOnPush(activityBase);
        failWithDefault(pluginCallback);
    }

    public void unBindAlias(JSONObject jSONObject, ActivityBase activityBase, PluginCallback pluginCallback) {
        if (!this.initialized) {
            return;
        }
        String alias = jSONObject.optString("alias");
        // isSelf defaults to true when the key is absent.
        boolean isSelf = jSONObject.optBoolean("isSelf", true);
        PluginResponder.sendBoolean(
                PushManager.getInstance().unBindAlias(activityBase, alias, isSelf), pluginCallback);
    }

    @Override
    public void initApplication(Application application) {
    }

    /**
     * Called by PushIntentService for each message. It sends code 0 through respondKeep with its
     * final flag set, reusing the saved listener every time.
     */
    void notifyListener(String message) {
        PluginResponder.respondKeep(0, message, this.listener, true);
    }
}
