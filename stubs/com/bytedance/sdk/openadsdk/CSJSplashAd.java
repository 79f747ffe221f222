package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's splash ad, which no registry serves: a placeholder view whose show,
 * click and close (close type 1) reach its listener.
 */
public class CSJSplashAd {
    private final View view;
    private SplashAdListener listener;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(Context context) {
        view = TTAdNative.placeholder(context, () -> {
            if (listener != null) {
                listener.onSplashAdShow(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onSplashAdClick(this);
            }
        }, () -> {
            if (listener != null) {
                listener.onSplashAdClose(this, 1);
            }
        });
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        return view;
    }
}
