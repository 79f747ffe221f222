package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's entry point, which no registry serves: only what the ads plugin calls.
 * init keeps the config, start succeeds when it has an app id, and the SDK is ready from then on.
 */
public class TTAdSdk {
    private static final MediationManager MEDIATION = new MediationManager();
    private static TTAdConfig config;
    private static boolean ready;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * Keeps the config; the SDK is not ready again until start succeeds.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        ready = false;
    }

    public static void start(Callback callback) {
        ready = config != null && !TextUtils.isEmpty(config.appId);
        if (ready) {
            callback.success();
        } else {
            callback.fail(1, config == null ? "init was not called" : "no app id in the config");
        }
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static boolean isInitSuccess() {
        return ready;
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }

    public static MediationManager getMediationManager() {
        return MEDIATION;
    }

    public static class AdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(context);
        }
    }

    /**
     * Records each preload request as "parallelNum/requestInterval [requests]".
     */
    public static class MediationManager {
        public final List<String> requests = new ArrayList<>();

        public void preload(Context context, List<IMediationPreloadRequestInfo> infos, int parallelNum, int requestInterval) {
            requests.add(parallelNum + "/" + requestInterval + " " + infos);
        }
    }
}
