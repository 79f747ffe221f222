/*
 * Shows a full-screen splash ad inside the container that the base activity supplies and reports
 * each stage to the plugin through TTGm.sendSplashEvent. Load or render failures and the ad being
 * shown go to onSplashResult. A click or close finishes the activity. The render-success callback
 * attaches the interaction listener and then moves the ad's view into the container.
 */
package com.lt.plugin.ttgm;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lt.plugin.SplashActivityBase;

import util.ScreenUtils;

public class SplashActivity extends SplashActivityBase {
    /**
     * Log tag shared by every message this activity writes.
     */
    private final String tag = "YM-TTGM";

    @Override
    protected void loadSplash(final ViewGroup container, final String codeId, final int timeoutMs) {
        // Screen size in pixels: the express size below is converted to dp, while the image size
        // takes raw pixels.
        final int width = ScreenUtils.getScreenWidth(this);
        final int height = ScreenUtils.getScreenHeight(this);
        // 创建一个AdSlot 对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(ScreenUtils.pxToDp(this, width), ScreenUtils.pxToDp(this, height))
                .setImageAcceptedSize(width, height)
                .build();

        // timeoutMs is passed as the last argument of loadSplashAd, after the listener.
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                Log.e(tag, "onSplashLoadSuccess");
                TTGm.sendSplashEvent("onSplashLoadSuccess", null);
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                // A null error yields a null message; otherwise code and text are joined with a
                // colon, e.g. code 4000 and text "x" give "4000:x".
                String msg = csjAdError != null ? csjAdError.getCode() + ":" + csjAdError.getMsg() : null;
                Log.e(tag, "onSplashLoadFail " + msg);
                SplashActivity.this.onSplashResult(false);
                TTGm.sendSplashEvent("onSplashLoadFail", msg);
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                TTGm.sendSplashEvent("onSplashRenderSuccess", null);
                // The listener is set before the view goes on screen, so show, click and close
                // events from this ad are caught.
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.e(tag, "onSplashAdShow");
                        SplashActivity.this.onSplashResult(true);
                        TTGm.sendSplashEvent("onSplashAdShow", null);
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        SplashActivity.this.finish();
                        TTGm.sendSplashEvent("onSplashAdClick", null);
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                        SplashActivity.this.finish();
                        TTGm.sendSplashEvent("onSplashAdClose", null);
                    }
                });

                View view = csjSplashAd.getSplashView();
                // An Android View that still has a parent cannot be added to another ViewGroup, so
                // it is detached first.
                ScreenUtils.removeFromParent(view);
                // Clears whatever the container held before the ad view is placed in it.
                container.removeAllViews();
                container.addView(view);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                String msg = csjAdError != null ? csjAdError.getCode() + ":" + csjAdError.getMsg() : null;
                Log.e(tag, "onSplashRenderFail " + msg);
                SplashActivity.this.onSplashResult(false);
                TTGm.sendSplashEvent("onSplashRenderFail", msg);
            }
        }, timeoutMs);
    }
}
