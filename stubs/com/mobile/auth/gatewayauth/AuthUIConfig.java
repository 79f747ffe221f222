/*
 * Collects login-page display options through a chained Builder whose setters write straight into
 * a single AuthUIConfig that create() hands back, so every create() on one Builder returns that
 * same object and setters called afterwards still change it.
 */
package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the carrier sign-in SDK's login-page options, which no registry serves: only what
 * AliPns sets. The Builder fills one config; a privacy entry is its text and URL.
 */
public class AuthUIConfig {
    public static final int DEFAULT_NAV_COLOR = 0xFF2196F3;

    int statusBarColor;
    boolean lightColor;
    String navText;
    boolean logoHidden;
    String logoImgPath;
    boolean switchAccHidden;
    boolean sloganHidden;
    String sloganText;
    String logBtnText;
    int protocolGravity;
    boolean checkboxHidden;
    String privacyBefore;
    String vendorPrivacyPrefix;
    String vendorPrivacySuffix;
    String privacyEnd;
    int screenOrientation;
    String[] appPrivacyOne;
    String[] appPrivacyTwo;
    String[] appPrivacyThree;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setStatusBarColor(int value) {
            config.statusBarColor = value;
            return this;
        }

        public Builder setLightColor(boolean value) {
            config.lightColor = value;
            return this;
        }

        public Builder setNavText(String value) {
            config.navText = value;
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            config.logoHidden = value;
            return this;
        }

        public Builder setLogoImgPath(String value) {
            config.logoImgPath = value;
            return this;
        }

        public Builder setSwitchAccHidden(boolean value) {
            config.switchAccHidden = value;
            return this;
        }

        public Builder setSloganHidden(boolean value) {
            config.sloganHidden = value;
            return this;
        }

        public Builder setSloganText(String value) {
            config.sloganText = value;
            return this;
        }

        public Builder setLogBtnText(String value) {
            config.logBtnText = value;
            return this;
        }

        public Builder setProtocolGravity(int value) {
            config.protocolGravity = value;
            return this;
        }

        public Builder setCheckboxHidden(boolean value) {
            config.checkboxHidden = value;
            return this;
        }

        public Builder setPrivacyBefore(String value) {
            config.privacyBefore = value;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String value) {
            config.vendorPrivacyPrefix = value;
            return this;
        }

        public Builder setVendorPrivacySuffix(String value) {
            config.vendorPrivacySuffix = value;
            return this;
        }

        public Builder setPrivacyEnd(String value) {
            config.privacyEnd = value;
            return this;
        }

        public Builder setScreenOrientation(int value) {
            config.screenOrientation = value;
            return this;
        }

        public Builder setAppPrivacyOne(String text, String url) {
            config.appPrivacyOne = new String[]{text, url};
            return this;
        }

        public Builder setAppPrivacyTwo(String text, String url) {
            config.appPrivacyTwo = new String[]{text, url};
            return this;
        }

        public Builder setAppPrivacyThree(String text, String url) {
            config.appPrivacyThree = new String[]{text, url};
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
