package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager, which no registry serves: only what GtPush calls. There
 * is no server: it keeps the device-side state (alias, tags, push on or off, silent time, badge,
 * client id) in the app's preferences and answers from it. Every call before initialize, or for
 * another application, fails.
 */
public class PushManager {
    /**
     * The action the app's GTIntentService subclass declares in its manifest.
     */
    static final String ACTION = "com.igexin.sdk.action.DELIVER";
    private static final PushManager INSTANCE = new PushManager();
    private Context app;
    private Logger logger;

    /**
     * Receives the debug log lines.
     */
    public interface Logger {
        void log(String message);
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Issues the client id (kept for the device once issued) and hands it to every service of the
     * app that declares ACTION.
     */
    public void initialize(Context context) {
        app = context.getApplicationContext();
        String clientId = prefs(app).getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs(app).edit().putString("clientid", clientId).apply();
        }
        Intent query = new Intent(ACTION).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(query, 0)) {
            app.startService(new Intent(ACTION).setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra(GTIntentService.KIND, GTIntentService.CLIENT_ID)
                    .putExtra(GTIntentService.CLIENT_ID, clientId));
        }
    }

    public void setDebugLogger(Context context, Logger logger) {
        this.logger = logger;
    }

    public String getClientid(Context context) {
        return ready(context) ? prefs(context).getString("clientid", null) : null;
    }

    public boolean bindAlias(Context context, String alias) {
        if (!ready(context) || TextUtils.isEmpty(alias)) {
            return false;
        }
        log("bindAlias " + alias);
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    /**
     * False when that alias is not bound. With no server, isSelf (this device only, or every
     * device of the alias) makes no difference.
     */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (!ready(context) || !TextUtils.equals(alias, prefs(context).getString("alias", null))) {
            return false;
        }
        log("unBindAlias " + alias);
        prefs(context).edit().remove("alias").apply();
        return true;
    }

    /**
     * Replaces the tags; 0 on success. The serial number would name the command's result.
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (!ready(context)) {
            return 1;
        }
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            names.add(tag.name);
        }
        log("setTag " + names);
        prefs(context).edit().putStringSet("tags", names).apply();
        return 0;
    }

    /**
     * Silent from beginHour (0-23) for duration hours (0-23; 0 ends the silent time).
     */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (!ready(context) || beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        log("setSilentTime " + beginHour + " " + duration);
        prefs(context).edit().putInt("silentBegin", beginHour).putInt("silentDuration", duration).apply();
        return true;
    }

    public boolean isPushTurnedOn(Context context) {
        return ready(context) && prefs(context).getBoolean("pushOn", true);
    }

    public void turnOnPush(Context context) {
        setPush(context, true);
    }

    public void turnOffPush(Context context) {
        setPush(context, false);
    }

    public void setHwBadgeNum(Context context, int count) {
        setBadge(context, count);
    }

    public void setOPPOBadgeNum(Context context, int count) {
        setBadge(context, count);
    }

    public void setVivoAppBadgeNum(Context context, int count) {
        setBadge(context, count);
    }

    private void setPush(Context context, boolean on) {
        if (ready(context)) {
            log("push " + on);
            prefs(context).edit().putBoolean("pushOn", on).apply();
        }
    }

    private void setBadge(Context context, int count) {
        if (ready(context)) {
            log("badge " + count);
            prefs(context).edit().putInt("badge", count).apply();
        }
    }

    private boolean ready(Context context) {
        return app != null && app == context.getApplicationContext();
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
    }
}
