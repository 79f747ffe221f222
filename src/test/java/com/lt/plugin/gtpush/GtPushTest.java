/*
 * Tests the push plugin under Robolectric by calling its methods by name through reflection and
 * faking SDK deliveries: it starts PushIntentService with an intent that carries a message kind,
 * id and payload. initSdk must come first, since before it none of the other methods tested
 * answers at all. The tests then check answers from the alias, tag, silent-time, badge and on/off
 * calls, messages forwarded to a listener, and what the service does with a payload: play a sound,
 * post a notification, open a URL or open the app.
 */
package com.lt.plugin.gtpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lt.audioplayer.AudioPlayerService;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.CoreTest;
import com.lt.plugin.PluginCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GtPushTest {
    private ActivityBase activity;
    private ShadowApplication app;
    private GtPush push;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        app = shadowOf(activity.getApplication());
        push = new GtPush();
    }

    private List<String> call(String method, String json) throws Exception {
        return call(method, json, new CoreTest.Answers());
    }

    private List<String> call(String method, String json, CoreTest.Answers answers) throws Exception {
        // Every plugin method tested takes (JSONObject, ActivityBase, PluginCallback), so its name
        // is enough; the looper is then idled so posted answers land before the list is returned.
        GtPush.class.getMethod(method, JSONObject.class, ActivityBase.class, PluginCallback.class)
                .invoke(push, new JSONObject(json), activity, answers);
        shadowOf(Looper.getMainLooper()).idle();
        return answers.got;
    }

    /** Starts PushIntentService as the push SDK does, with a message of that kind. */
    private void deliver(String kind, String payload) {
        // The payload goes in both as bytes and as content text, so either reading gives the same
        // message; messageId is always m1.
        Intent intent = new Intent(activity, PushIntentService.class).putExtra("kind", kind)
                .putExtra("messageId", "m1").putExtra("payload", payload.getBytes()).putExtra("content", payload);
        Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 1);
    }

    private String listened(String payload) throws Exception {
        // The listener's data for a message is its id and payload text, with keep true.
        return new JSONObject().put("messageId", "m1").put("payload", payload) + "|true";
    }

    @Test
    public void initSdkThenAlias() throws Exception {
        // initSdk answers null; binding u1 answers true, unbinding u2, which was never bound,
        // answers false, and unbinding u1 with isSelf false answers true.
        assertEquals("[0|null|false]", call("initSdk", "{}").toString());
        assertEquals("[0|true|false]", call("bindAlias", "{\"alias\":\"u1\"}").toString());
        assertEquals("[0|false|false]", call("unBindAlias", "{\"alias\":\"u2\"}").toString());
        assertEquals("[0|true|false]", call("unBindAlias", "{\"alias\":\"u1\",\"isSelf\":false}").toString());
    }

    @Test
    public void listenerGetsMessages() throws Exception {
        call("initSdk", "{}");
        CoreTest.Answers listener = new CoreTest.Answers();
        call("setListener", "{}", listener);
        // transmit and arrived messages both go to the listener in order, with the payload kept as
        // plain text even when it is not JSON, and no activity is opened.
        deliver("transmit", "{\"a\":1}");
        deliver("arrived", "hi");
        deliver("transmit", "not json");
        assertEquals("0|" + listened("{\"a\":1}"), listener.got.get(0));
        assertEquals("0|" + listened("hi"), listener.got.get(1));
        assertEquals("0|" + listened("not json"), listener.got.get(2));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void pushIntentServiceHandlesPayload() throws Exception {
        // A transmit payload with sound starts the audio player service with the path and message,
        // and notify true posts a notification with the title and content.
        deliver("transmit", "{\"sound\":\"file:///a.mp3\",\"message\":\"M\",\"notify\":true,\"title\":\"T\",\"content\":\"C\"}");
        Intent sound = app.getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), sound.getComponent().getClassName());
        assertEquals("file:///a.mp3", sound.getStringExtra("k_MediaPath"));
        assertEquals("M", sound.getStringExtra("k_Message"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("T", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", posted.extras.getString(Notification.EXTRA_TEXT));

        // A url payload opens a view intent for that address only once 1000 ms have passed (not at
        // 999), and posts no second notification.
        deliver("transmit", "{\"url\":\"https://e.x/p\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(app.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Uri.parse("https://e.x/p"), app.getNextStartedActivity().getData());
        assertEquals(1, shadowOf(manager).size());

        // A clicked message opens the app's activity.
        deliver("clicked", "x");
        assertEquals(ActivityBase.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAnswerBeforeInitSdk() throws Exception {
        CoreTest.Answers answers = new CoreTest.Answers();
        // These seven methods get arguments that would suit each of them, yet none answers before
        // initSdk, even after 11 seconds.
        for (String method : new String[]{"bindAlias", "unBindAlias", "setTag", "setSilentTime", "isPushTurnedOn",
                "setBadge", "getClientid"}) {
            call(method, "{\"alias\":\"u\",\"tags\":[\"a\"],\"badge\":1}", answers);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(answers.got.isEmpty());
    }

    @Test
    public void stateAnswers() throws Exception {
        call("initSdk", "{}");
        assertEquals("[0|true|false]", call("setTag", "{\"tags\":[\"a\",\"b\"]}").toString());
        // An empty tag, or no tags at all, answers false.
        assertEquals("[0|false|false]", call("setTag", "{\"tags\":[\"a\",\"\"]}").toString());
        assertEquals("[0|false|false]", call("setTag", "{}").toString());

        assertEquals("[0|true|false]", call("isPushTurnedOn", "{}").toString());
        // turnOffPush answers null, and isPushTurnedOn then gives false until turnOnPush is
        // called.
        assertEquals("[0|null|false]", call("turnOffPush", "{}").toString());
        assertEquals("[0|false|false]", call("isPushTurnedOn", "{}").toString());
        call("turnOnPush", "{}");
        assertEquals("[0|true|false]", call("isPushTurnedOn", "{}").toString());

        assertEquals("[0|true|false]", call("setSilentTime", "{\"beginHour\":22,\"duration\":8}").toString());
        // beginHour 24 is out of range and answers false.
        assertEquals("[0|false|false]", call("setSilentTime", "{\"beginHour\":24,\"duration\":8}").toString());

        // A negative badge is still answered true but stored as 0 in the push_sdk preferences.
        assertEquals("[0|true|false]", call("setBadge", "{\"badge\":-3}").toString());
        assertEquals(0, activity.getSharedPreferences("push_sdk", 0).getInt("badge", -1));
        call("setBadge", "{\"badge\":5}");
        assertEquals(5, activity.getSharedPreferences("push_sdk", 0).getInt("badge", -1));
    }

    @Test
    public void clientIdHandedToPushIntentService() throws Exception {
        call("initSdk", "{}");
        // initSdk starts PushIntentService; running it with that same intent fills the static
        // clientId, 32 characters long, which getClientid then answers.
        Intent started = app.getNextStartedService();
        assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushIntentService.class, started).create().startCommand(0, 1);
        String id = PushIntentService.clientId;
        assertEquals(32, id.length());
        assertEquals("[0|" + id + "|false]", call("getClientid", "{}").toString());
    }
}
