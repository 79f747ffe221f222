/*
 * Runs AudioPlayerService under Robolectric from one start intent that carries a media path and a
 * message. The test checks that the service plays the file, posts a foreground notification with
 * the message and returns the AudioPlayerCore binder. It also checks that the service stops itself
 * once the notification's intent opens ActivityBase, and that destroying it releases the player.
 */
package com.lt.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.lt.plugin.ActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    @Test
    public void playsNotifiesAndStopsWhenTheAppIsOpened() {
        // Registers a fake 1000 ms file with no preparation delay, since ShadowMediaPlayer can
        // only prepare paths it knows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures the shadow of every player created, so its state can be read after the service
        // has made it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class)
                .putExtra("k_MediaPath", "/sdcard/a.mp3").putExtra("k_Message", "hello")
                .putExtra("k_ClickToRemoveNotification", true);
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);
        AudioPlayerService service = controller.get();
        // Running the looper lets the asynchronous prepare finish, and its listener then starts
        // playback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));

        assertTrue(service.onBind(intent) instanceof player.AudioPlayerCore);

        // ActivityBase.onCreate sends the broadcast named in the launch intent's extras, and
        // idling the looper delivers it to the service.
        Robolectric.buildActivity(ActivityBase.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());

        controller.destroy();
        // END is the state after release(), as reached through the service's destruction.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
