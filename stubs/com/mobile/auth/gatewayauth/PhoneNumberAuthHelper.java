package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the carrier sign-in SDK's helper, which no registry serves: only what AliPns calls.
 * It is not the carrier service. The one helper keeps the key, listener and UI config it is given
 * and answers on the main thread through the listener it holds then. The environment check answers
 * from the device's SIM state; with no carrier it issues no token, so getLoginToken fails, unless a
 * test has set the result JSON of the next request with setNextLoginResult.
 */
public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private TokenResultListener listener;
    private String key;
    private AuthUIConfig config;
    private String nextLoginResult;

    /**
     * The one helper, on that context; a listener given replaces the one it holds.
     */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext();
        if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    public void setAuthSDKInfo(String key) {
        this.key = key;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.config = config;
    }

    /**
     * Answers success when a SIM card is ready, failure otherwise.
     */
    public void checkEnvAvailable(int type) {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        if (telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
            answer(true, result("600000", "SIM card ready"));
        } else {
            answer(false, result("-1", "no SIM card ready"));
        }
    }

    /**
     * Answers the result set by setNextLoginResult, once; otherwise fails: no carrier gives a token.
     */
    public void getLoginToken(Context context, int timeoutMs) {
        String ret = nextLoginResult;
        nextLoginResult = null;
        if (ret != null) {
            answer(true, ret);
        } else {
            answer(false, result("-1", "no carrier to issue a token"));
        }
    }

    /**
     * This helper opens no login page, so there is none to close.
     */
    public void quitLoginPage() {
    }

    /**
     * For tests: the result JSON that the next getLoginToken answers with, as a success.
     */
    public void setNextLoginResult(String json) {
        nextLoginResult = json;
    }

    private void answer(boolean success, String ret) {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (success) {
                listener.onTokenSuccess(ret);
            } else {
                listener.onTokenFailed(ret);
            }
        });
    }

    private static String result(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }
}
