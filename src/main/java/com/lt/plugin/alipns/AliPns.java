/*
 * Exposes Alibaba Cloud's phone-number authentication to the plugin host through three entry
 * points, each of which answers through PluginResponder. setAuthSDKInfo must succeed first: it
 * passes the key to the PhoneNumberAuthHelper and sets a flag, and checkAuthEnvEnable and
 * getLoginToken test that flag before doing anything else. getLoginToken parses UI options from
 * the JSON parameters. startOneKeyLogin turns them into an AuthUIConfig, shows a loading dialog
 * and requests a token, mapping the SDK's result codes to plugin response codes. Each listener
 * removes itself from the helper once it has given a final answer.
 */
package com.lt.plugin.alipns;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.PluginFlag;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginResponder;
import com.lt.plugin.AppLauncher;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import org.json.JSONObject;

import t2.AuthUiParams;
import t2.AuthSdkInfo;

/** 阿里云号码认证（一键登录）插件。 */
public class AliPns implements PluginFlag {
    /**
     * Set only by a successful setAuthSDKInfo and never reset; until then both other entry points
     * answer code 1 without touching the SDK.
     */
    private boolean sdkInfoSet = false;

    /** 检查当前环境是否支持一键登录。 */
    public void checkAuthEnvEnable(JSONObject params, ActivityBase base, PluginCallback callback) {
        if (!sdkInfoSet) {
            PluginResponder.respond(1, "not call setAuthSDKInfo successful", callback);
            return;
        }
        PhoneNumberAuthHelper authHelper =
                PhoneNumberAuthHelper.getInstance(base.getApplicationContext(), null);
        // Only one listener is installed on the helper at a time, and each outcome clears it, so a
        // later call starts without this callback attached.
        authHelper.setAuthListener(
                new TokenResultListener() {
                    @Override
                    public void onTokenFailed(String tokenRet) {
                        authHelper.setAuthListener(null);
                        // Failure reports code 2 with the SDK's raw result string; success answers
                        // with no data, so the caller learns only that the environment is usable.
                        PluginResponder.respond(2, tokenRet, callback);
                    }

                    @Override
                    public void onTokenSuccess(String tokenRet) {
                        authHelper.setAuthListener(null);
                        PluginResponder.respondData(null, callback);
                    }
                });
        // The result arrives asynchronously through the listener, which is why the listener is
        // installed before this call.
        authHelper.checkEnvAvailable(2);
    }

    /** 生成免登录token */
    public void getLoginToken(JSONObject params, ActivityBase base, PluginCallback callback) {
        if (!sdkInfoSet) {
            PluginResponder.respond(1, "not call setAuthSDKInfo successful", callback);
            return;
        }
        AuthUiParams uiParams = AppLauncher.fromJson(params.toString(), AuthUiParams.class);
        // Parameters that cannot be parsed are answered with code 1, the same code used when the
        // key has not been set.
        if (uiParams == null) {
            PluginResponder.respond(1, "参数不足", callback);
            return;
        }
        startOneKeyLogin(uiParams, base, callback);
    }

    /** 设置授权秘钥信息。 */
    public void setAuthSDKInfo(JSONObject params, ActivityBase base, PluginCallback callback) {
        AuthSdkInfo authSdkInfo = AppLauncher.fromJson(params.toString(), AuthSdkInfo.class);
        // A missing or empty key is rejected before the SDK is touched and leaves sdkInfoSet as it
        // was, so an earlier successful configuration still counts.
        if (authSdkInfo == null || TextUtils.isEmpty(authSdkInfo.key)) {
            PluginResponder.respond(1, "missing key", callback);
            return;
        }
        PhoneNumberAuthHelper.getInstance(base.getApplicationContext(), null)
                .setAuthSDKInfo(authSdkInfo.key);
        sdkInfoSet = true;
        PluginResponder.respondData(null, callback);
    }

    private void startOneKeyLogin(
            AuthUiParams params, ActivityBase base, PluginCallback callback) {
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder();

        builder.setStatusBarColor(AuthUIConfig.DEFAULT_NAV_COLOR);
        builder.setLightColor(false);

        // Title, login button text and checkbox flag are passed through as given, even when empty;
        // the optional texts below are applied only when non-empty, so the SDK defaults stay in
        // place otherwise.
        builder.setNavText(params.titleText);

        // 设置logo
        if (params.showLogo) {
            builder.setLogoHidden(false);
            // The logo image path is fixed by the plugin; the caller only chooses whether the logo
            // is shown.
            builder.setLogoImgPath("plg_alipns");
        } else {
            builder.setLogoHidden(true);
        }

        // 隐藏切换账号
        builder.setSwitchAccHidden(true);

        // 设置slogan
        if (!TextUtils.isEmpty(params.sloganText)) {
            builder.setSloganHidden(false);
            builder.setSloganText(params.sloganText);
        } else {
            builder.setSloganHidden(true);
        }

        builder.setLogBtnText(params.loginButtonText);

        //协议
        builder.setProtocolGravity(Gravity.CENTER_HORIZONTAL);

        //是否隐藏复选框
        builder.setCheckboxHidden(params.privacyHideCheckbox);

        if (!TextUtils.isEmpty(params.privacyPrefixText)) {
            builder.setPrivacyBefore(params.privacyPrefixText);
        }

        if (!TextUtils.isEmpty(params.privacyVendorPrefix)) {
            builder.setVendorPrivacyPrefix(params.privacyVendorPrefix);
        }

        if (!TextUtils.isEmpty(params.privacyVendorSuffix)) {
            builder.setVendorPrivacySuffix(params.privacyVendorSuffix);
        }

        // Each app agreement link is added only when both its text and its URL are non-empty; a
        // text without a URL is dropped.
        if (!TextUtils.isEmpty(params.privacy1Text) && !TextUtils.isEmpty(params.privacy1Url)) {
            builder.setAppPrivacyOne(params.privacy1Text, params.privacy1Url);
        }
        if (!TextUtils.isEmpty(params.privacy2Text) && !TextUtils.isEmpty(params.privacy2Url)) {
            builder.setAppPrivacyTwo(params.privacy2Text, params.privacy2Url);
        }
        if (!TextUtils.isEmpty(params.privacy3Text) && !TextUtils.isEmpty(params.privacy3Url)) {
            builder.setAppPrivacyThree(params.privacy3Text, params.privacy3Url);
        }
        if (!TextUtils.isEmpty(params.privacySuffixText)) {
            builder.setPrivacyEnd(params.privacySuffixText);
        }

        // Android 8.0 跟随下层界面方向，其余为竖屏传感器方向
        builder.setScreenOrientation(
                (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                        ? ActivityInfo.SCREEN_ORIENTATION_BEHIND
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        PhoneNumberAuthHelper authHelper =
                PhoneNumberAuthHelper.getInstance(base.getApplicationContext(), null);
        authHelper.setAuthUIConfig(builder.create());
        // The dialog is captured by both callbacks, and each callback dismisses it before doing
        // anything else.
        Dialog dialog = AppLauncher.createLoadingDialog(base, "请稍候...");
        authHelper.setAuthListener(
                new TokenResultListener() {
                    @Override
                    public void onTokenFailed(String tokenRet) {
                        dialog.dismiss();
                        authHelper.setAuthListener(null);
                        authHelper.quitLoginPage();
                        PluginResponder.respond(1, tokenRet, callback);
                    }

                    @Override
                    public void onTokenSuccess(String tokenRet) {
                        dialog.dismiss();
                        TokenRet ret = TokenRet.fromJson(tokenRet);
                        // If the result string cannot be parsed, nothing is answered, and the
                        // listener and login page stay in place.
                        if (ret == null) {
                            return;
                        }
                        switch (ret.getCode()) {
                            case "600000":
                                // 获取token成功
                                authHelper.setAuthListener(null);
                                authHelper.quitLoginPage();
                                PluginResponder.respondData(tokenRet, callback);
                                break;
                            // This code answers 3 but leaves the listener and login page in place,
                            // so later SDK callbacks still reach this listener.
                            case "600002":
                                PluginResponder.respond(3, tokenRet, callback);
                                break;
                            case "700000":
                                authHelper.setAuthListener(null);
                                authHelper.quitLoginPage();
                                PluginResponder.respond(2, tokenRet, callback);
                                break;
                            // Any other code is ignored: no response is sent and the page stays
                            // open.
                            default:
                                break;
                        }
                    }
                });
        // The timeout is given in seconds, with a floor of 10, and converted to milliseconds: 5
        // becomes 10000 ms and 30 becomes 30000 ms.
        authHelper.getLoginToken(base, Math.max(params.timeout, 10) * 1000);
    }
}
