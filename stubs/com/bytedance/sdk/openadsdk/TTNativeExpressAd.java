package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's express banner ad, which no registry serves: a placeholder view whose
 * render, show and click reach its listener; its close control opens the dislike choice, which
 * selects its one reason.
 */
public class TTNativeExpressAd {
    private View view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context) {
        view = TTAdNative.placeholder(context, () -> {
            if (listener != null) {
                listener.onAdShow(view, 1);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdClicked(view, 1);
            }
        }, () -> {
            if (dislike != null) {
                dislike.onShow();
                dislike.onSelected(0, "Not interested", false);
            }
        });
    }

    /**
     * Rendered at the size the slot accepts.
     */
    void rendered(AdSlot slot) {
        if (listener != null) {
            listener.onRenderSuccess(view, slot.imageWidth, slot.imageHeight);
        }
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    public View getExpressAdView() {
        return view;
    }
}
