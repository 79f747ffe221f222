/*
 * Foreground service that plays a media path taken from its start intent and keeps a notification
 * up while running. Each onStartCommand registers one broadcast receiver for
 * "k_AudioPlayer_Action", starts playback when "k_MediaPath" is non-empty, then calls
 * showNotification, which promotes the service to the foreground. For a click-to-remove
 * notification, the launch intent carries extras naming that action with key "k_act" and value
 * "1", the pair the receiver answers by stopping the service. onDestroy then unregisters the
 * receiver and destroys the player.
 */
package com.lt.audioplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lt.plugin.AppLauncher;

import player.AudioPlayerCore;
import player.PlayerCallbacks;
import player.PlayerFactory;

public class AudioPlayerService extends Service implements PlayerCallbacks {
	/**
	 * Created in the constructor and destroyed and cleared in onDestroy.
	 */
	private AudioPlayerCore player;

	public AudioPlayerService() {
		player = PlayerFactory.create(this);
		player.setListener(this);
	}

	/**
	 * Calls startForeground with fixed id 1, so each call replaces the same notification.
	 */
	private void showNotification(String msg, boolean clickThenRemoveNotification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second channel, so this is
			// repeatable.
			NotificationChannel notificationChannel = new NotificationChannel("Notify", "Notify", NotificationManager.IMPORTANCE_HIGH);
			NotificationManager systemService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			systemService.createNotificationChannel(notificationChannel);
		}
		// The broadcast extras are added only when asked for and only when a launch intent was
		// built.
		Intent startIntent = AppLauncher.buildMainIntent(this, null);
		if(startIntent != null){
			if (clickThenRemoveNotification) {
				startIntent.putExtra("k_LaunchedBroadCast_Action", "k_AudioPlayer_Action");
				startIntent.putExtra("k_LaunchedBroadCast_Key", "k_act");
				startIntent.putExtra("k_LaunchedBroadCast_Value", "1");
			}
		}
		// FLAG_CANCEL_CURRENT makes the pending intent carry this call's extras rather than those
		// of an earlier one, and auto-cancel dismisses the notification on tap.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(AudioPlayerService.this, "Notify")
				.setContentIntent(PendingIntent.getActivity(this, 0, startIntent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT))
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setAutoCancel(true)
				.setShowWhen(true).setSmallIcon(R.drawable.notification_icon);
		// A null or empty message leaves the notification with no body text.
		if (!TextUtils.isEmpty(msg)) {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(msg);
			builder.setStyle(bigTextStyle);
			builder.setContentText(msg);
		}
		startForeground(1, builder.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The player object itself is returned as the binder.
		return player;
	}




	/**
	 * Set lazily in onStartCommand, so repeated start commands register it only once.
	 */
	private BroadcastReceiver receiver;
	@Override
	public void onDestroy() {
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
		if(player != null){
			player.destroy();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onPrepared() {
	}

	@Override
	public void onCompletion() {

	}
	@Override
	public boolean onError(int what, int extra) {
		return false;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		if(receiver == null){
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent == null){
						return;
					}
					// Only the exact string "1" stops the service; any other value or a missing
					// extra is ignored.
					if("1".equals(intent.getStringExtra("k_act"))){
						stopSelf();
					}
				}
			};
			AppLauncher.registerReceiver(this, receiver, "k_AudioPlayer_Action");
		}
		String message = null;
		boolean clickThenRemoveNotification = false;
		// With a null intent, nothing plays and the notification is still shown, without text.
		if(intent != null){
			message = intent.getStringExtra("k_Message");
			String mediaPath = intent.getStringExtra("k_MediaPath");
			if(!TextUtils.isEmpty(mediaPath)){
				// Read only when a media path is present; otherwise the notification stays a plain
				// launch link.
				clickThenRemoveNotification = intent.getBooleanExtra("k_ClickToRemoveNotification", false);
				player.play(mediaPath);
			}
		}
		showNotification(message, clickThenRemoveNotification);
		return result;
	}
}
