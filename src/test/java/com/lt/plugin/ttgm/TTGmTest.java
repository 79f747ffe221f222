/*
 * Robolectric tests that drive the TTGm ad plugin through its public methods and check the answer
 * of each call and the events it sends. Each method is invoked by reflection. The main looper is
 * then drained so that the ad loads, which are posted to the main thread, and the show callbacks,
 * posted when an ad view is attached, have both run. Events are filtered by id into comma-joined
 * action lists. Ads are found as the last child of the root layout or splash container, and
 * clicking an ad or its child 1 acts as a tap or a close.
 */
package com.lt.plugin.ttgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.AppLauncher;
import com.lt.plugin.CoreTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTGmTest {
    /**
     * Registered once in setUp as the plugin's event listener; actions reads it and then clears
     * it.
     */
    private final CoreTest.Answers events = new CoreTest.Answers();
    /**
     * Collects the answers of one call; call clears it first so that it returns only that call's
     * answers.
     */
    private final CoreTest.Answers answers = new CoreTest.Answers();
    private ActivityBase activity;
    private TTGm plugin;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        plugin = new TTGm();
        plugin.setListener(new JSONObject(), activity, events);
        // Drops what setup and setListener already sent, so each test sees only the events its own
        // steps cause.
        events.got.clear();
    }

    private void init() {
        plugin.initApplication(activity.getApplication());
    }

    private String call(String method, String json) throws Exception {
        answers.got.clear();
        // Reflection lets one helper reach any plugin method with the (JSONObject, ActivityBase,
        // PluginCallback) signature; an unknown name throws NoSuchMethodException.
        TTGm.class.getMethod(method, JSONObject.class, ActivityBase.class, com.lt.plugin.PluginCallback.class)
                .invoke(plugin, new JSONObject(json), activity, answers);
        // Ad loads end in main-looper posts, so without idling here neither the ad callbacks nor
        // the answer would have arrived yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Each answer reads "code|message|flag", for example "0|null|false" for success.
        return String.join(",", answers.got);
    }

    /** The actions of the events with this id so far, then forgets them. */
    private String actions(String id) throws Exception {
        List<String> got = new ArrayList<>();
        for (String e : events.got) {
            JSONObject event = event(e);
            if (id.equals(event.optString("id"))) {
                // For example, action onSplashLoadFail with message "1:empty code id" becomes
                // "onSplashLoadFail 1:empty code id"; a null message adds nothing.
                got.add(event.getString("action") + (event.isNull("message") ? "" : " " + event.get("message")));
            }
        }
        // Clears the events of every id, not only the matched one, so the next check starts from
        // nothing.
        events.got.clear();
        return String.join(",", got);
    }

    private static JSONObject event(String answer) throws Exception {
        // Keeps the JSON between the first two characters and the last '|', so this expects a
        // one-character code before the first '|'.
        return new JSONObject(answer.substring(2, answer.lastIndexOf('|')));
    }

    private SplashActivity openSplash() {
        // Pops the next activity the plugin started, so each started intent is consumed once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Runs the posted splash load and the show that the ad posts once it is attached.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static ViewGroup adIn(ViewGroup parent) {
        // The most recently added ad view is the last child; the cast fails if that child is not a
        // ViewGroup.
        return (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
    }

    @Test
    public void initAndCanHandleOpenTheLaunchSplash() throws Exception {
        // canHandle stays false until initApplication has run.
        assertFalse(plugin.canHandle(activity));
        init();
        assertTrue(plugin.canHandle(activity));
        SplashActivity splash = openSplash();
        // The test passes neither the timeout nor the code id, so the launch splash takes them
        // from the plugin's own setup.
        assertEquals(5000, splash.getIntent().getIntExtra("k_timeout", 0));
        assertEquals("demo-splash", splash.getIntent().getStringExtra("k_codeId"));
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("onSplashLoadSuccess,onSplashRenderSuccess,onSplashAdShow", actions("splash"));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void splashClickAndClose() throws Exception {
        init();
        // A requested timeout of 1500 reaches the intent as 5000, while 3000 further down is
        // passed on unchanged.
        assertEquals("0|null|false", call("splash", "{codeId:'s1',timeout:1500}"));
        SplashActivity splash = openSplash();
        assertEquals(5000, splash.getIntent().getIntExtra("k_timeout", 0));
        // A tap on the ad body counts as a click and also finishes the splash.
        adIn(splash.findViewById(R.id.ttgm_splash_container)).performClick();
        assertTrue(splash.isFinishing());
        assertEquals("onSplashLoadSuccess,onSplashRenderSuccess,onSplashAdShow,onSplashAdClick", actions("splash"));

        call("splash", "{codeId:'s1',timeout:3000}");
        splash = openSplash();
        assertEquals(3000, splash.getIntent().getIntExtra("k_timeout", 0));
        // Child 1 of the ad is its close control, added after the label at child 0.
        adIn(splash.findViewById(R.id.ttgm_splash_container)).getChildAt(1).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(actions("splash").endsWith("onSplashAdShow,onSplashAdClose"));
    }

    @Test
    public void bannerAtTopShown() throws Exception {
        init();
        assertEquals("0|null|false", call("banner", "{codeId:'b1',top:10}"));
        View overlay = adIn(activity.getRootLayout());
        assertEquals(AppLauncher.dpToPx(activity, 10), ((FrameLayout.LayoutParams) overlay.getLayoutParams()).topMargin);
        assertEquals("onAdLoaded,onAdShow", actions("banner"));
    }

    @Test
    public void interstitialFullShownCompletedAndClosed() throws Exception {
        init();
        assertEquals("0|null|false", call("interstitialFull", "{codeId:'f1'}"));
        // The whole sequence from load to video complete arrives in one idle, before any tap.
        assertEquals("onInterstitialFullAdLoad,onInterstitialFullCached,onInterstitialFullShow,onVideoComplete", actions("interstitialFull"));
        ViewGroup ad = adIn(activity.getRootLayout());
        ad.performClick();
        ad.getChildAt(1).performClick();
        // Closing detaches the ad from the root layout.
        assertNull(ad.getParent());
        assertEquals("onInterstitialFullClick,onInterstitialFullClosed", actions("interstitialFull"));
    }

    @Test
    public void rewardVerifiedWithEcpm() throws Exception {
        init();
        assertEquals("0|null|false", call("reward", "{codeId:'r1',rewardName:'coin',rewardAmount:5,customData:'u1'}"));
        // The reward verify event is the last one sent; its ecpm object echoes the slot id and the
        // customData.
        JSONObject data = event(events.got.get(events.got.size() - 1)).getJSONObject("data");
        assertTrue(data.getBoolean("isRewardValid"));
        assertEquals("coin", data.getString("rewardName"));
        assertEquals(5, data.getInt("rewardAmount"));
        assertEquals("r1", data.getJSONObject("ecpm").getString("slotId"));
        assertEquals("u1", data.getJSONObject("ecpm").getString("customData"));
        assertEquals("onRewardVideoAdLoad,onRewardVideoCached,onRewardedAdShow,onVideoComplete,onRewardVerify", actions("reward"));
        adIn(activity.getRootLayout()).getChildAt(1).performClick();
        assertEquals("onRewardedAdClosed", actions("reward"));
    }

    @Test
    public void adCallsBeforeReadyAnswerTheInitError() throws Exception {
        // Initialising again with a config without an app id leaves the SDK not ready. The ready
        // flag is static, so this depends on init clearing what earlier tests set.
        TTAdSdk.init(activity.getApplication(), new TTAdConfig.Builder().build());
        for (String method : new String[]{"splash", "banner", "interstitialFull", "reward", "preload"}) {
            // Every ad method gives the same init error, with "null" appended to its text.
            assertEquals(method, "1|未成功初始化null|false", call(method, "{codeId:'x'}"));
        }
    }

    @Test
    public void splashFailuresLeave() throws Exception {
        init();
        assertEquals("1|参数不足|false", call("splash", "{codeId:''}"));
        // A call without a code id starts no splash.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent intent = new Intent(activity, SplashActivity.class);
        // A splash opened without extras fails to load for lack of a code id and then finishes.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals("onSplashLoadFail 1:empty code id", actions("splash"));
    }

    @Test
    public void bannerAtBottomDislikedAndRemoved() throws Exception {
        init();
        assertEquals("1|参数不足|false", call("banner", "{top:10}"));
        call("banner", "{codeId:'b1',bottom:4}");
        FrameLayout root = activity.getRootLayout();
        View overlay = adIn(root);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        assertEquals(AppLauncher.dpToPx(activity, 4), lp.bottomMargin);
        // The overlay wraps the ad, so the close control is child 1 of the ad, not of the overlay.
        adIn((ViewGroup) overlay).getChildAt(1).performClick();
        assertNull(overlay.getParent());
        assertEquals("onAdLoaded,onAdShow,onAdClosed", actions("banner"));

        call("banner", "{codeId:'b1',top:0}");
        // The earlier banner was already removed, so the new overlay is the only child.
        assertEquals(1, root.getChildCount());
        // remove:true takes the banner down and reports onAdClosed, just as a close tap does.
        assertEquals("0|null|false", call("banner", "{remove:true}"));
        assertEquals(0, root.getChildCount());
        assertEquals("onAdLoaded,onAdShow,onAdClosed", actions("banner"));
    }

    @Test
    public void preloadToolsAndPermission() throws Exception {
        init();
        // A reward entry with an empty list, plus a full-screen entry without codeIdList, is
        // refused.
        assertEquals("1|参数不足|false", call("preload", "{reward:{codeIdList:[]},fullScreen:{}}"));
        assertEquals("0|null|false", call("preload",
                "{reward:{codeIdList:['r1','r2']},fullScreen:{codeIdList:['f1']},parallelNum:30,requestInterval:3}"));
        // The mediation manager is static and keeps every preload across tests, so the last entry
        // belongs to this call.
        List<String> requests = TTAdSdk.getMediationManager().requests;
        // parallelNum 30 is recorded as 2, while requestInterval 3 passes through unchanged.
        assertEquals("2/3 [7 [r1, r2], 8 [f1]]", requests.get(requests.size() - 1));
        // launchTestTools answers with an error here.
        assertEquals("1|请进入设置 - 安卓打包设置 - 开启调试模式后重新生成新版安装|false", call("launchTestTools", "{}"));
        assertEquals("0|null|false", call("requestPermissionIfNecessary", "{}"));
    }
}
