/*
 * Robolectric tests of the plugin core: the close button of GeneralFullscreenActivityBase, the
 * placement, moving and removal of OverlayHelper overlays, SnackbarWrapper bars at the top and
 * bottom, PluginBridge routing events to its one listener, and the answers of
 * ActivityBase.requestPermissions. The small subclasses at the top each change one hook. Answers
 * turns each callback result into text that the assertions compare.
 */
package com.lt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    public static class Fullscreen extends GeneralFullscreenActivityBase {
    }

    public static class NoBackFullscreen extends GeneralFullscreenActivityBase {
        /**
         * fullscreenCloseButtonHidden expects this override alone to hide the close button.
         */
        @Override
        protected boolean isBackButtonHidden() {
            return true;
        }
    }

    public static class NoRoot extends ActivityBase {
        /**
         * With no root, OverlayHelper.createOverlay has nowhere to place an overlay and returns
         * null.
         */
        @Override
        public FrameLayout getRootLayout() {
            return null;
        }
    }

    /** Records every answer as "code|data|keep". */
    public static class Answers extends PluginCallback {
        public final List<String> got = new ArrayList<>();

        @Override
        public void onResult(int errorCode, String result, boolean keep) {
            // An answer with code 0, empty data and keep true is stored as "0||true". The tests
            // split on '|' to get the data, which only works while the data contains no '|'.
            got.add(errorCode + "|" + result + "|" + keep);
        }
    }

    private ActivityBase activity() {
        // setup() takes the activity through create, start and resume, so its content root exists
        // before overlays or bars are added.
        return Robolectric.buildActivity(ActivityBase.class).setup().get();
    }

    @Test
    public void fullscreenCloseButtonFinishes() {
        Fullscreen screen = Robolectric.buildActivity(Fullscreen.class).setup().get();
        View close = screen.findViewById(R.id.close_button);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fullscreenCloseButtonHidden() {
        assertEquals(View.GONE, Robolectric.buildActivity(NoBackFullscreen.class).setup().get()
                .findViewById(R.id.close_button).getVisibility());
        // The extra hides the button even on the default subclass. setClassName makes the intent
        // name the Fullscreen component.
        Intent intent = new Intent().putExtra("k_hidebackbutton", true);
        intent.setClassName("com.lt.plugin", Fullscreen.class.getName());
        assertEquals(View.GONE, Robolectric.buildActivity(Fullscreen.class, intent).setup().get()
                .findViewById(R.id.close_button).getVisibility());
    }

    @Test
    public void overlayPlacedMovedAndRemoved() {
        ActivityBase activity = activity();
        float density = activity.getResources().getDisplayMetrics().density;
        OverlayHelper.OverlayOptions options = new OverlayHelper.OverlayOptions();
        options.top = 10;
        // An id of -1 asks for a new overlay container. Its top margin is 10 dp in pixels, for
        // example 20 px at density 2.
        OverlayHelper.OverlayHolder holder = OverlayHelper.createOverlay(activity, -1, options);
        TextView content = new TextView(activity);
        holder.setContent(content);
        View container = activity.findViewById(holder.getViewId());
        assertSame(container, content.getParent());
        assertEquals(Math.round(10 * density), ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);

        // a repeated call with a negative top moves the same overlay to the bottom
        options.top = -1;
        options.bottom = 5;
        // Passing the existing id reuses that container, so the view stays the same, only one
        // child carries the id, and gravity and margin are updated in place.
        OverlayHelper.OverlayHolder again = OverlayHelper.createOverlay(activity, holder.getViewId(), options);
        again.setContent(null);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertSame(container, activity.findViewById(holder.getViewId()));
        assertEquals(1, countById(activity.getRootLayout(), holder.getViewId()));
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(Math.round(5 * density), lp.bottomMargin);
        assertSame(content, ((FrameLayout) container).getChildAt(0));

        // and back to the top
        options.top = 20;
        OverlayHelper.createOverlay(activity, holder.getViewId(), options).setContent(null);
        lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Gravity with no vertical part puts the overlay at the top again, now with a 20 dp top
        // margin.
        assertEquals(Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(Math.round(20 * density), lp.topMargin);

        // Any holder for the id can remove the container.
        again.removeOverlay();
        assertNull(activity.findViewById(holder.getViewId()));
    }

    @Test
    public void overlayRemoveRequestAndNoRoot() {
        ActivityBase activity = activity();
        OverlayHelper.OverlayOptions options = new OverlayHelper.OverlayOptions();
        OverlayHelper.OverlayHolder holder = OverlayHelper.createOverlay(activity, -1, options);
        holder.setContent(new TextView(activity));
        // A request with remove set deletes the container, and setContent on the returned holder
        // does not bring it back.
        options.remove = true;
        OverlayHelper.OverlayHolder removed = OverlayHelper.createOverlay(activity, holder.getViewId(), options);
        assertNull(activity.findViewById(holder.getViewId()));
        removed.setContent(new TextView(activity));
        assertNull(activity.findViewById(holder.getViewId()));

        assertNull(OverlayHelper.createOverlay(Robolectric.buildActivity(NoRoot.class).setup().get(), -1, options));
    }

    private static int countById(FrameLayout root, int id) {
        int n = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only direct children of the root are counted, which is where overlays are expected
            // to go.
            n += root.getChildAt(i).getId() == id ? 1 : 0;
        }
        return n;
    }

    @Test
    public void topMessageBar() {
        ActivityBase activity = activity();
        // The test expects the first argument 1 to place the text at the top, and expects this bar
        // to be gone after two seconds of looper time with no dismiss.
        SnackbarWrapper bar = SnackbarWrapper.make(1, activity.getRootLayout(), "hello", -1)
                .setBackgroundColor(Color.RED).setTextColor(Color.YELLOW).setMaxLines(2).show();
        assertTrue(bar.isShown());
        TextView text = findText(activity.getRootLayout(), "hello");
        assertEquals(Color.YELLOW, text.getCurrentTextColor());
        assertEquals(2, text.getMaxLines());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) text.getLayoutParams()).gravity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bar.isShown());
    }

    @Test
    public void bottomMessageBar() {
        ActivityBase activity = activity();
        SnackbarWrapper bar = SnackbarWrapper.make(0, activity.getRootLayout(), "bottom", -2)
                .setBackgroundColor(Color.BLUE).setTextColor(Color.GREEN).setMaxLines(3).show();
        // The idle lets the posted show run before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShown());
        TextView text = findText(activity.getRootLayout(), "bottom");
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        assertEquals(3, text.getMaxLines());
        bar.dismiss();
        // Dismissing takes effect through the looper, so a second of idling comes before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(bar.isShown());
    }

    private static TextView findText(View view, String text) {
        // getText returns a CharSequence, so contentEquals compares its characters rather than its
        // identity.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bridgeEventsReachOnlyTheListener() throws Exception {
        PluginBridge bridge = new PluginBridge() {
        };
        ActivityBase activity = activity();
        // This event is sent with no listener set. The listener's first entry being its own
        // setListener answer shows the event was dropped, not queued.
        bridge.callbackActionMessage("x", "dropped", "no listener");
        Answers listener = new Answers();
        bridge.setListener(new JSONObject(), activity, listener);
        assertEquals("0||true", listener.got.get(0));
        bridge.callbackActionMessage("splash", "onShow", null);
        // The second field holds the event JSON, which carries the id and action, with message
        // present as JSON null.
        JSONObject event = new JSONObject(listener.got.get(1).split("\\|")[1]);
        assertEquals("splash", event.getString("id"));
        assertEquals("onShow", event.getString("action"));
        assertTrue(event.isNull("message"));
        assertTrue(listener.got.get(1).endsWith("|true"));
        // Nested maps arrive as nested JSON under "data", so ecpm.a can be read as an int.
        bridge.callbackWithData("reward", "onRewardVerify",
                AppLauncher.newMapBuilder(1).put("ecpm", AppLauncher.newMapBuilder(1).put("a", 1).build()).build());
        JSONObject data = new JSONObject(listener.got.get(2).split("\\|")[1]);
        assertEquals(1, data.getJSONObject("data").getJSONObject("ecpm").getInt("a"));

        Answers removed = new Answers();
        bridge.removeListener(new JSONObject(), activity, removed);
        // removeListener answers on its own callback with keep false. After that the old listener
        // gets nothing, and its count stays at 3.
        assertEquals("0||false", removed.got.get(0));
        bridge.callbackWithData("reward", "late", null);
        assertEquals(3, listener.got.size());
    }

    @Test
    public void permissionsAnswered() {
        ActivityBase activity = activity();
        List<String> answers = new ArrayList<>();
        // RECORD_AUDIO has not been granted yet, so the request goes to the system and no answer
        // arrives before the result is fed back.
        activity.requestPermissions((granted, already) -> answers.add(granted + "," + already),
                new String[]{Manifest.permission.RECORD_AUDIO});
        assertTrue(answers.isEmpty());
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result gives granted false, and alreadyGranted is false because the answer
        // followed a request.
        assertEquals("false,false", answers.get(0));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.requestPermissions((granted, already) -> answers.add(granted + "," + already),
                new String[]{Manifest.permission.RECORD_AUDIO});
        // Once the permission is held, the answer comes synchronously as (true, true) without a
        // request.
        assertEquals("true,true", answers.get(1));
    }
}
