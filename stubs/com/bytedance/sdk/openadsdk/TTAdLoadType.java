package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's load types, which no registry serves: the one the ads plugin uses.
 */
public enum TTAdLoadType {
    LOAD
}
