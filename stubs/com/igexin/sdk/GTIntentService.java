package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the push SDK's GTIntentService, which no registry serves. The app subclasses it and
 * declares the subclass in its manifest for PushManager.ACTION; the SDK starts it with an intent
 * whose extra "kind" says what it carries: "clientid" (extra "clientid"), "transmit" (extras
 * "messageId" and "payload", bytes), "arrived" or "clicked" (extras "messageId" and "content").
 * Each start becomes the matching on... call.
 */
public abstract class GTIntentService extends Service {
    static final String KIND = "kind";
    static final String CLIENT_ID = "clientid";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String id = intent.getStringExtra("messageId");
        switch (String.valueOf(intent.getStringExtra(KIND))) {
            case CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(CLIENT_ID));
                break;
            case "transmit":
                onReceiveMessageData(this, new GTTransmitMessage(id, intent.getByteArrayExtra("payload")));
                break;
            case "arrived":
                onNotificationMessageArrived(this, new GTNotificationMessage(id, intent.getStringExtra("content")));
                break;
            case "clicked":
                onNotificationMessageClicked(this, new GTNotificationMessage(id, intent.getStringExtra("content")));
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onReceiveDeviceToken(Context context, String token);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveServicePid(Context context, int pid);
}
