/*
 * Builder setters fill one config instance that build returns; only the app id and app name can be
 * read back.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's config, which no registry serves: only what the ads plugin calls.
 */
public class TTAdConfig {
    String appId;
    String appName;
    boolean useMediation;
    boolean supportMultiProcess;
    boolean debug;
    TTCustomController customController;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            config.useMediation = useMediation;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder customController(TTCustomController customController) {
            config.customController = customController;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
