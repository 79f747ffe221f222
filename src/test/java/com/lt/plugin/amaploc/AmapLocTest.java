/*
 * Tests the location plugin in Robolectric by feeding simulated GPS fixes through the shadow
 * location manager and reading the plugin's answers, split into code, payload and keep flag. Watch
 * mode is checked by advancing the main looper's clock. The postToUrl option is checked with a
 * local HTTP server that records every request it gets. The static url links that server to the
 * Page activity, whose page sets the base that relative post targets resolve against.
 */
package com.lt.plugin.amaploc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.CoreTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AmapLocTest {
    /** A host page at a URL, for relative postToUrl. */
    public static class Page extends ActivityBase {
        /**
         * Loads a page under /page/ on the local server, so a relative postToUrl such as loc is
         * expected to arrive at /page/loc.
         */
        @Override
        public WebView getWebView() {
            WebView web = new WebView(this);
            web.loadUrl(url + "/page/index.html");
            return web;
        }
    }

    /**
     * Static because Robolectric builds the Page instances, which have no other way to read it;
     * serve sets it before such an activity is built.
     */
    private static String url;
    private final AmapLoc plugin = new AmapLoc();
    private final CoreTest.Answers answers = new CoreTest.Answers();
    /**
     * The server handler runs on its own thread, so posts go into a thread-safe list that the test
     * polls.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private HttpServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    private <T extends ActivityBase> T activity(Class<T> type, boolean granted) {
        // Permissions must be granted before the activity is built; without them the plugin asks
        // for them and waits for a permission result.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        }
        return Robolectric.buildActivity(type).setup().get();
    }

    private void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(114.3);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Makes this fix the latest one the shadow manager reports, so the next plugin call reads
        // it.
        shadowOf(locations).simulateLocation(location);
    }

    private void call(ActivityBase activity, String json) throws Exception {
        plugin.getCurrentPosition(new JSONObject(json), activity, answers);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String serve() throws Exception {
        // Port 0 takes any free port; each request is stored as method, URI and body, and answered
        // 200 with no body (length -1).
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        return url;
    }

    private JSONObject awaitPost() throws Exception {
        // Waits up to 200 rounds of 25 ms, about 5 seconds, and runs main-thread tasks each round
        // so the plugin can carry on with the post.
        for (int i = 0; i < 200 && posted.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A limit of 3 keeps any spaces inside the JSON body in the last part; the request path is
        // added to the returned body for checking.
        String[] post = posted.get(0).split(" ", 3);
        assertEquals("POST", post[0]);
        return new JSONObject(post[2]).put("path", post[1]);
    }

    private JSONObject answer(int i, String codeAndKeep) throws Exception {
        // An answer reads code|payload|keep; the code and keep flag are compared together and the
        // payload is parsed as JSON.
        String[] got = answers.got.get(i).split("\\|");
        assertEquals(codeAndKeep, got[0] + "|" + got[2]);
        return new JSONObject(got[1]);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void singleFix() throws Exception {
        fix(30.5);
        call(activity(ActivityBase.class, true), "{}");
        // A plain call answers once, with keep false, so the callback is not held.
        JSONObject result = answer(0, "0|false");
        assertTrue(result.getBoolean("success"));
        assertEquals(30.5, result.getDouble("latitude"), 0);
        assertEquals(114.3, result.getDouble("longitude"), 0);
        assertEquals("GPS_ACCURACY_GOOD", result.getString("gpsAccuracyStatus"));
        assertEquals(1, answers.got.size());
    }

    @Test
    public void watchThenStop() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityBase activity = activity(ActivityBase.class, true);
        fix(30.5);
        // watch keeps the callback (keep true) and shows a notification with the given title;
        // watchInterval 2 gives a new answer every 2000 ms of looper time.
        call(activity, "{watch: true, watchInterval: 2, notifyTitle: 'Tracking'}");
        assertEquals(30.5, answer(0, "0|true").getDouble("latitude"), 0);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Tracking", shown.extras.getString(Notification.EXTRA_TITLE));

        fix(31.5);
        // At 1900 ms no second answer has come; the next 100 ms reaches the 2000 ms mark and
        // delivers the newer 31.5 fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, answers.got.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(31.5, answer(1, "0|true").getDouble("latitude"), 0);

        // stop answers with an empty payload and removes the notification, and no further answer
        // comes in the next 5 seconds.
        plugin.stop(new JSONObject(), activity, answers);
        assertEquals("0||false", answers.got.get(2));
        assertEquals(0, shadowOf(notifications).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, answers.got.size());
    }

    @Test
    public void postToUrl() throws Exception {
        fix(30.5);
        call(activity(ActivityBase.class, true), "{postToUrl: '" + serve() + "/loc'}");
        assertEquals(30.5, answer(0, "0|false").getDouble("latitude"), 0);
        JSONObject body = awaitPost();
        assertEquals("/loc", body.getString("path"));
        assertTrue(body.getBoolean("success"));
        assertEquals(30.5, body.getDouble("latitude"), 0);
    }

    @Test
    public void servicesOffAndDenied() throws Exception {
        ActivityBase activity = activity(ActivityBase.class, false);
        // With location services off, the call is answered at once with code 0 and a payload whose
        // success is false.
        shadowOf(locations).setLocationEnabled(false);
        call(activity, "{}");
        assertFalse(answer(0, "0|false").getBoolean("success"));

        shadowOf(locations).setLocationEnabled(true);
        // With services on but no permission, the call waits for the permission result instead of
        // answering.
        call(activity, "{}");
        assertEquals(1, answers.got.size());
        // Denying the request answers code 1 with the fixed no-permission text.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("1|没有地理定位权限|false", answers.got.get(1));
        // A non-numeric watchInterval is refused with code 1.
        call(activity, "{watchInterval: 'often'}");
        assertEquals("1|参数不足|false", answers.got.get(2));
    }

    @Test
    public void errorFixPostedToRelativeUrl() throws Exception {
        serve();
        // No fix was simulated, so the answer is code 1 with the error text; the same error is
        // still posted, with errorCode 2, to loc resolved against the page's /page/ directory.
        call(activity(Page.class, true), "{postToUrl: 'loc'}");
        assertEquals("1|1:no location fix on the device|false", answers.got.get(0));
        JSONObject body = awaitPost();
        assertEquals("/page/loc", body.getString("path"));
        assertEquals(2, body.getInt("errorCode"));
        assertEquals("1:no location fix on the device", body.getString("errorMessage"));
    }
}
