package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's privacy controls, which no registry serves: what the app lets it use.
 */
public interface TTCustomController {
    boolean isCanUseLocation();

    boolean isCanUsePhoneState();

    boolean isCanUseAndroidId();

    boolean isCanUsePermissionRecordAudio();
}
