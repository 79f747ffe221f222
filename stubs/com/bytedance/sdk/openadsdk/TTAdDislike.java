package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's dislike choice, which no registry serves: its callback.
 */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int index, String options, boolean enforce);

        void onCancel();

        void onShow();
    }
}
