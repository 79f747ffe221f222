/*
 * Builder setters fill the package-private fields of the one AdSlot the Builder creates, and build
 * returns that same instance each time.
 */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

/**
 * Stand-in for the ad SDK's ad request, which no registry serves: what the ads plugin sets.
 */
public class AdSlot {
    String codeId;
    String userId;
    String userData;
    String rewardName;
    int rewardAmount;
    int orientation;
    int imageWidth;
    int imageHeight;
    float expressWidth;
    float expressHeight;
    TTAdLoadType loadType;
    MediationAdSlot mediationAdSlot;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setUserData(String userData) {
            slot.userData = userData;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            slot.loadType = loadType;
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            slot.mediationAdSlot = mediationAdSlot;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
