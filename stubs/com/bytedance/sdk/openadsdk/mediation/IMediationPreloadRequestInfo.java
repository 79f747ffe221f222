package com.bytedance.sdk.openadsdk.mediation;

/**
 * Stand-in for the ad SDK's preload request, which no registry serves: the type preload takes.
 */
public interface IMediationPreloadRequestInfo {
}
