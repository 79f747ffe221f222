/*
 * Receives events from the push SDK's background service and relays them to the app. The client id
 * is stored in a static field that GtPush.getClientid polls. Notification and transparent messages
 * become JSON with messageId and payload and are forwarded through GtPush.instance when one
 * exists. A transparent message's payload is then parsed as JSON, and its keys decide whether to
 * start AudioPlayerService, open a URL after a delay, or post a local notification.
 */
package com.lt.plugin.gtpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lt.audioplayer.AudioPlayerService;
import com.lt.plugin.AppLauncher;

import org.json.JSONObject;

public class PushIntentService extends GTIntentService {
    /**
     * Written by onReceiveClientId and read by GtPush.getClientid; null until the SDK reports an
     * id.
     */
    static String clientId;
    /**
     * Pre-incremented for each posted notification, so the first id is 1 and each new notification
     * gets its own id instead of replacing the last.
     */
    private int notificationId;
    /**
     * Runs the delayed URL launch on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Acts only when the payload has a non-empty "sound". It hands the sound path and "message" to
     * AudioPlayerService, using startForegroundService on Android 8.0 and later, where background
     * starts of ordinary services are restricted.
     */
    private void playSound(JSONObject jSONObject) {
        if (jSONObject != null && jSONObject.has("sound")) {
            String sound = jSONObject.optString("sound");
            if (TextUtils.isEmpty(sound)) {
                return;
            }
            Log.d("YM", sound);
            Intent intent = new Intent(this, AudioPlayerService.class);
            intent.putExtra("k_MediaPath", sound);
            intent.putExtra("k_Message", jSONObject.optString("message"));
            intent.putExtra("k_ClickToRemoveNotification", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    /**
     * The "notify" key chooses among three cases. When the key is absent, a non-empty url is
     * opened after one second. When it is present and true, a notification is posted. When it is
     * present but not true, nothing happens.
     */
    private void showNotification(final Context context, JSONObject jSONObject) {
        if (!jSONObject.has("notify")) {
            final String url = jSONObject.optString("url");
            if (!TextUtils.isEmpty(url)) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLauncher.launchApp(context, Uri.parse(url));
                    }
                }, 1000);
            }
        } else if (jSONObject.optBoolean("notify", false)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            String title = jSONObject.optString("title");
            String content = jSONObject.optString("content");
            // A null main intent ends the method. An exception after that point leaves the intent
            // set, but the icon may stay 0 and the title unchanged.
            Intent intent = null;
            int icon = 0;
            try {
                intent = AppLauncher.buildMainIntent(context, null);
                if (intent == null) {
                    return;
                }
                PackageManager packageManager = context.getPackageManager();
                String url = jSONObject.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    intent.setData(Uri.parse(url));
                }
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                icon = packageInfo.applicationInfo.icon;
                // An empty title falls back to the app label: the string resource when labelRes is
                // set, otherwise the non-localized label.
                if (TextUtils.isEmpty(title)) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    int labelRes = applicationInfo.labelRes;
                    if (labelRes > 0) {
                        title = context.getResources().getString(labelRes);
                    } else {
                        title = applicationInfo.nonLocalizedLabel.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A channel with a fixed id is registered on every call on Android 8.0 and later; the
            // builder below posts to that same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.ym.app",
                        "app.example", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),
                    "com.ym.app").setContentTitle(title).setContentText(content == null ? "" : content)
                    .setSmallIcon(icon).setWhen(System.currentTimeMillis()).setShowWhen(true)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE));
            notificationManager.notify(++notificationId, builder.build());
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gTNotificationMessage) {
        // Forwarded only when a GtPush has been constructed; otherwise the message is dropped
        // here.
        GtPush gtPush = GtPush.instance;
        if (gtPush != null) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("messageId", gTNotificationMessage.getMessageId());
                jSONObject.put("payload", gTNotificationMessage.getContent());
                gtPush.notifyListener(jSONObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gTNotificationMessage) {
        // A click ignores the message content and launches the app with no URI.
        AppLauncher.launchApp(context, null);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.d("YM-GeTui", "ClientId:" + clientId);
        PushIntentService.clientId = clientId;
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gTCmdMessage) {
    }

    @Override
    public void onReceiveDeviceToken(Context context, String token) {
        Log.d("YM-GeTui", "DeviceToken:" + token);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gTTransmitMessage) {
        Log.d("intentSer", "[PushIntentService] 接收到推送下来的消息 messageId: " + gTTransmitMessage.getMessageId());

        // Stays empty when the SDK gives no payload. The listener is still notified, and the
        // method then ends at the check below.
        String payload = "";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("messageId", gTTransmitMessage.getMessageId());
            if (gTTransmitMessage.getPayload() != null) {
                // The bytes are decoded with the platform default charset.
                payload = new String(gTTransmitMessage.getPayload());
            }
            jSONObject.put("payload", payload);
            GtPush gtPush = GtPush.instance;
            if (gtPush != null) {
                gtPush.notifyListener(jSONObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener has already received the raw payload; only non-empty payloads go on to
        // local handling.
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        try {
            // A payload that is not a JSON object throws here and is caught, so sound and
            // notification are skipped after the listener was already told.
            JSONObject payloadJson = new JSONObject(payload);
            playSound(payloadJson);
            showNotification(context, payloadJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}
