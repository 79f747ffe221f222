package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's full-screen video ad, which no registry serves: shown, its placeholder
 * covers the activity and its video completes at once; a tap is a click, its close control
 * removes it.
 */
public class TTFullScreenVideoAd {
    private View view;
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(Context context) {
        view = TTAdNative.placeholder(context, () -> {
            if (listener != null) {
                listener.onAdShow();
                listener.onVideoComplete();
            }
        }, () -> {
            if (listener != null) {
                listener.onAdVideoBarClick();
            }
        }, () -> {
            ((ViewGroup) view.getParent()).removeView(view);
            if (listener != null) {
                listener.onAdClose();
            }
        });
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
    }
}
