/*
 * Runs the audio recorder plugin end to end in Robolectric: recording with and without its popup,
 * playback on a shadow media player, reading the file as Base64, multipart upload to a local
 * server, and removal. Plain answers go to got in call order. Events such as timer ticks, the end
 * of a recording and upload progress go to a separate listener registered with setListener. Time
 * moves only when the main looper is idled, and the FailingRecorder shadow lets one test make the
 * device recorder throw on start or on stop.
 */
package com.lt.plugin.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.CoreTest.Answers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
// instrumented so that the recorder's clock is the looper's
@Config(instrumentedPackages = "com.lt.plugin.audiorecorder")
public class AudioRecorderTest {
    private final ActivityBase act = Robolectric.buildActivity(ActivityBase.class).setup().get();
    private final AudioRecorder plugin = new AudioRecorder();
    private final Answers got = new Answers();
    private final JSONObject none = new JSONObject();
    /**
     * Fixed bytes written into the recording file by hand, so read and upload results can be
     * compared against them.
     */
    private final byte[] audio = {'I', 'D', '3', 1, 2, 3};

    private void idle(int ms) {
        // Advances the main looper clock by ms and runs every task that is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View popup() {
        // The recorder's popup is the latest popup window the application shadow has seen.
        return shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String event(int type, String data) {
        // Listener events arrive with code 0 and keep true, and wrap an event type and its data.
        return "0|{\"event\":" + type + ",\"data\":" + data + "}|true";
    }

    @Test
    public void recordPlayReadUploadRemove() throws Exception {
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Answers events = new Answers();
        plugin.setListener(none, act, events);
        // hiddenUI records without showing a popup; stopping after 2000 ms answers duration 2.
        plugin.startRecord(new JSONObject("{maxDuration:60,hiddenUI:true}"), act, got);
        assertNull(shadowOf(act.getApplication()).getLatestPopupWindow());
        idle(2000);
        plugin.stopRecord(none, act, got);

        plugin.startRecord(new JSONObject("{maxDuration:60}"), act, got);
        // After one second the listener gets event 10 with the elapsed and maximum durations, and
        // the popup timer reads 00:01.
        idle(1000);
        assertTrue(events.got.contains(event(10, "{\"duration\":1,\"maxDuration\":60}")));
        assertEquals("00:01", ((TextView) popup().findViewById(android.R.id.text1)).getText().toString());
        // An amplitude of 50 sets the level of the progress image to 6000.
        plugin.onAmplitude(50);
        assertEquals(6000, ((ImageView) popup().findViewById(android.R.id.progress)).getDrawable().getLevel());
        File file = AudioFiles.getFile(act);
        // Puts known content into the recording file so later read and upload calls have bytes to
        // check.
        Files.write(file.toPath(), audio);
        // Done in the popup ends the recording with event 13, duration 1, not canceled; the only
        // answer goes to the listener, none to got.
        popup().findViewById(R.id.btn_done).performClick();
        assertEquals(event(13, "{\"duration\":1,\"isCanceled\":false}"), events.got.get(events.got.size() - 1));

        // The shadow player needs media info for this path before it can prepare; 3000 is the
        // duration that duration reports later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each player's shadow so its state can be checked after pause.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        plugin.play(none, act, got);
        plugin.pause(none, act, got);
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        plugin.duration(none, act, got);
        // duration answers 3000 while the player exists and 0 after stop.
        plugin.stop(none, act, got);
        plugin.duration(none, act, got);
        plugin.read(none, act, got);

        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records method plus Content-Type, then the body, and replies with the two bytes ok,
        // which the done event carries as response.
        server.createContext("/up", exchange -> {
            received.add(exchange.getRequestMethod() + exchange.getRequestHeaders().getFirst("Content-Type"));
            received.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        plugin.upload(new JSONObject().put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/up"), act, got);
        String done = event(21, "{\"success\":true,\"message\":\"\",\"response\":\"ok\"}");
        // Polls up to 500 rounds, each idling the looper 10 ms and sleeping 10 ms, until the
        // upload-done event 21 arrives from the background transfer.
        for (int i = 0; i < 500 && !events.got.contains(done); i++) {
            idle(10);
            Thread.sleep(10);
        }
        server.stop(0);
        // Progress event 20 must report uploaded and total both equal to the length of the body
        // the server received.
        int length = received.get(1).length();
        assertTrue(events.got.contains(done) && events.got.contains(event(20, "{\"uploaded\":" + length + ",\"total\":" + length + "}")));
        assertTrue(received.get(0).startsWith("POSTmultipart/form-data")
                && received.get(1).contains("name=\"file\"") && received.get(1).contains(new String(audio)));

        plugin.remove(none, act, got);
        assertFalse(file.exists());
        // One plain answer per call, in order: start, stop with duration 2, start, play, pause,
        // duration 3000, stop, duration 0, the Base64 of the file, upload, remove.
        assertEquals(Arrays.asList("0||false", "0|{\"duration\":2}|false", "0||false", "0||false", "0||false",
                "0|{\"duration\":3000}|false", "0||false", "0|{\"duration\":0}|false", "0|" + Base64.encodeToString(audio, Base64.NO_WRAP) + "|false",
                "0||false", "0||false"), got.got);
    }

    @Test
    public void errorsAnswered() throws Exception {
        // Denying the permission that startRecord asked for answers the no-permission refusal.
        plugin.startRecord(new JSONObject("{maxDuration:5}"), act, got);
        act.onRequestPermissionsResult(shadowOf(act).getLastRequestedPermission().requestCode,
                new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        // maxDuration 0 and a non-numeric maxDuration are each refused at once, with different
        // texts.
        plugin.startRecord(new JSONObject("{maxDuration:0}"), act, got);
        plugin.startRecord(new JSONObject("{maxDuration:'long'}"), act, got);
        // With no recording file, play, upload and remove each answer audio not exist, even when
        // the upload URL is an ordinary http one.
        plugin.play(none, act, got);
        plugin.upload(new JSONObject("{url:'http://127.0.0.1/'}"), act, got);
        plugin.remove(none, act, got);
        Files.write(AudioFiles.getFile(act).toPath(), audio);
        // Once the file exists, an ftp URL and a non-string url are both refused as invalid url.
        plugin.upload(new JSONObject("{url:'ftp://127.0.0.1/'}"), act, got);
        plugin.upload(new JSONObject("{url:{}}"), act, got);
        assertEquals(Arrays.asList("1|no record audio permission|false", "1|maxDuration less than 1|false", "1|invalid options|false",
                "1|audio not exist|false", "1|audio not exist|false", "1|audio not exist|false", "1|invalid url|false", "1|invalid url|false"), got.got);
    }

    /** A device recorder that fails to start or to stop, as set. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * Picks which call throws: start, stop, or neither for any other value; it is static
         * because Robolectric creates the shadow instances itself.
         */
        static String fails = "";

        @Implementation
        protected void start() {
            if (fails.equals("start")) {
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            if (fails.equals("stop")) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void recorderFailuresAnswered() throws Exception {
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Answers events = new Answers();
        plugin.setListener(none, act, events);
        List<File> files = new ArrayList<>();
        FailingRecorder.fails = "start";
        // When the recorder fails to start, the startRecording callback gets null; the stopRecord
        // that follows sends no listener event but still answers duration 0.
        plugin.startRecording(act, files::add);
        assertEquals(Arrays.asList((File) null), files);
        plugin.stopRecord(none, act, got);
        assertTrue(events.got.isEmpty());

        // stopped before any audio was written
        FailingRecorder.fails = "stop";
        // When the recorder fails on stop, stopRecord deletes the file just written and reports a
        // canceled recording of duration 0.
        plugin.startRecord(new JSONObject("{maxDuration:60,hiddenUI:true}"), act, got);
        Files.write(AudioFiles.getFile(act).toPath(), audio);
        plugin.stopRecord(none, act, got);
        assertFalse(AudioFiles.getFile(act).exists());
        assertEquals(event(13, "{\"duration\":0,\"isCanceled\":true}"), events.got.get(events.got.size() - 1));
        assertEquals(Arrays.asList("0|{\"duration\":0}|false", "0||false", "0|{\"duration\":0}|false"), got.got);
    }

    @Test
    public void nativeRecordingCancelledGivesNull() throws Exception {
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<File> files = new ArrayList<>();
        plugin.startRecording(act, files::add);
        // Cancel in the popup hands null to the startRecording callback instead of a file.
        popup().findViewById(R.id.btn_cancel).performClick();
        assertEquals(Arrays.asList((File) null), files);
    }
}
