/*
 * Drives the phone-number login plugin under Robolectric with a helper whose next login result can
 * be preset, and checks each answer as code, payload and keep flag joined by bars. A key must be
 * set through setAuthSDKInfo first, or the environment check and login give only a refusal, so
 * most tests set one and drain its answer with idle. Login answers show up only after the main
 * looper runs.
 */
package com.lt.plugin.alipns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.CoreTest;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AliPnsTest {
    private final ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
    private final AliPns pns = new AliPns();
    private final CoreTest.Answers answers = new CoreTest.Answers();

    /** Runs the main looper and gives the answers so far, then forgets them. */
    private String idle() {
        // Pending main-thread work runs first, because answers are delivered there; clearing the
        // list afterwards lets each check see only what the latest calls produced.
        shadowOf(Looper.getMainLooper()).idle();
        String got = String.join(",", answers.got);
        answers.got.clear();
        return got;
    }

    private String login(String result) throws Exception {
        // The result is queued on the helper before the call so getLoginToken picks it up; passing
        // null tests the case where there is no result at all.
        PhoneNumberAuthHelper.getInstance(activity, null).setNextLoginResult(result);
        pns.getLoginToken(new JSONObject(), activity, answers);
        return idle();
    }

    private void setKey(String key) throws Exception {
        pns.setAuthSDKInfo(new JSONObject().put("key", key), activity, answers);
    }

    @Test
    public void keyAndEnvironmentCheck() throws Exception {
        setKey("k1");
        // A valid key answers code 0 with a null payload, and once it is set the environment check
        // answers the same way.
        assertEquals("0|null|false", idle());
        pns.checkAuthEnvEnable(new JSONObject(), activity, answers);
        assertEquals("0|null|false", idle());
    }

    @Test
    public void loginTokenWithLoadingDialog() throws Exception {
        setKey("k1");
        idle();
        String token = "{\"code\":\"600000\",\"token\":\"t1\"}";
        PhoneNumberAuthHelper.getInstance(activity, null).setNextLoginResult(token);
        pns.getLoginToken(new JSONObject("{\"titleText\":\"Sign in\",\"showLogo\":true,\"sloganText\":\"s\","
                + "\"privacy1Text\":\"Terms\",\"privacy1Url\":\"https://t.example\",\"timeout\":5}"), activity, answers);
        // Before the looper runs, the loading dialog is up and no answer has come; after it runs,
        // the dialog is closed and the token JSON comes back unchanged as the payload.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(answers.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("0|" + token + "|false", answers.got.get(0));
    }

    @Test
    public void refusedWithoutKey() throws Exception {
        String refused = "1|not call setAuthSDKInfo successful|false";
        pns.checkAuthEnvEnable(new JSONObject(), activity, answers);
        assertEquals(refused, idle());
        assertEquals(refused, login(null));
        // An empty key, an absent key and a non-string key each answer missing key, and none of
        // them lets the following environment check through.
        setKey("");
        pns.setAuthSDKInfo(new JSONObject(), activity, answers);
        // A wrongly typed key does not parse, and is refused like a missing one.
        pns.setAuthSDKInfo(new JSONObject("{\"key\":{\"id\":1}}"), activity, answers);
        pns.checkAuthEnvEnable(new JSONObject(), activity, answers);
        assertEquals("1|missing key|false,1|missing key|false,1|missing key|false," + refused, idle());
    }

    @Test
    public void noSimReady() throws Exception {
        setKey("k1");
        idle();
        // With no SIM present, the check answers code 2 with a JSON payload whose code is -1.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        pns.checkAuthEnvEnable(new JSONObject(), activity, answers);
        assertTrue(idle().startsWith("2|{\"code\":\"-1\""));
    }

    @Test
    public void answersMapByCode() throws Exception {
        setKey("k1");
        idle();
        // Result codes map to answer codes: 600002 gives 3, 700000 gives 2, and a missing result
        // gives 1 with a JSON code of -1.
        String page = "{\"code\":\"600002\"}";
        assertEquals("3|" + page + "|false", login(page));
        String cancel = "{\"code\":\"700000\"}";
        assertEquals("2|" + cancel + "|false", login(cancel));
        assertTrue(login(null).startsWith("1|{\"code\":\"-1\""));
        // A titleText that is an object is refused with code 1 and the fixed refusal text, and no
        // loading dialog is left showing.
        pns.getLoginToken(new JSONObject("{\"titleText\":{\"a\":1}}"), activity, answers);
        assertEquals("1|参数不足|false", idle());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
