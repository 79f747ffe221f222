package com.bytedance.sdk.openadsdk.mediation;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.List;

/**
 * Stand-in for the ad SDK's preload request, which no registry serves: an ad type, its slot and the
 * code ids to preload; its text is "type [codeIds]".
 */
public class MediationPreloadRequestInfo implements IMediationPreloadRequestInfo {
    private final int adType;
    private final AdSlot adSlot;
    private final List<String> codeIds;

    public MediationPreloadRequestInfo(int adType, AdSlot adSlot, List<String> codeIds) {
        this.adType = adType;
        this.adSlot = adSlot;
        this.codeIds = codeIds;
    }

    @Override
    public String toString() {
        return adType + " " + codeIds;
    }
}
