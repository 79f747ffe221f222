package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stand-in for the ad SDK's ecpm of a shown ad, which no registry serves: it carries the slot's
 * code id and custom data; the channel values a real network would fill in stay unset.
 */
public class MediationAdEcpmInfo {
    private final String slotId;
    private final String customData;

    public MediationAdEcpmInfo(String slotId, String customData) {
        this.slotId = slotId;
        this.customData = customData;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getCustomData() {
        return customData;
    }

    public String getSdkName() {
        return null;
    }

    public String getCustomSdkName() {
        return null;
    }

    public String getEcpm() {
        return null;
    }

    public int getReqBiddingType() {
        return 0;
    }

    public String getErrorMsg() {
        return null;
    }

    public String getRequestId() {
        return null;
    }

    public String getRitType() {
        return null;
    }

    public String getAbTestId() {
        return null;
    }

    public String getScenarioId() {
        return null;
    }

    public String getSegmentId() {
        return null;
    }

    public String getChannel() {
        return null;
    }

    public String getSubChannel() {
        return null;
    }
}
