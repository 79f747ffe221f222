package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * Stand-in for the ad SDK's reward video ad, which no registry serves: shown, its placeholder
 * covers the activity, its video completes at once and the slot's reward arrives as "rewardName"
 * and "rewardAmount" in a Bundle; a tap is a click, its close control removes it.
 */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private View view;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isValid, int rewardType, Bundle extraInfo);

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
    }

    TTRewardVideoAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = TTAdNative.placeholder(context, () -> {
            if (listener != null) {
                listener.onAdShow();
                listener.onVideoComplete();
                Bundle reward = new Bundle();
                reward.putString("rewardName", slot.rewardName);
                reward.putInt("rewardAmount", slot.rewardAmount);
                listener.onRewardArrived(true, 0, reward);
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

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * The ecpm of this ad carries its slot's code id and user data.
     */
    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager(new MediationAdEcpmInfo(slot.codeId, slot.userData));
    }
}
