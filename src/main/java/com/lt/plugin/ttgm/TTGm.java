/*
 * Connects plugin calls to the ad SDK for banner, full-screen video, reward video, splash and
 * preload requests. Each public handler checks that the SDK is ready and parses the JSON request
 * into a params object. It then builds an AdSlot, starts the load and replies to the callback at
 * once. Load, show, click and close results arrive later as action messages tagged with a type
 * name. initApplication configures and starts the SDK once. canHandle opens the splash activity at
 * launch. The constructor stores the instance in a static field so SplashActivity can forward its
 * events through sendSplashEvent.
 */
package com.lt.plugin.ttgm;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.ActivityPredicate;
import com.lt.plugin.AppLauncher;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.OverlayHelper;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.SplashActivityBase;

import params.AdParams;
import params.BannerParams;
import params.PreloadParams;
import params.RewardExtra;
import params.SplashParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TTGm extends PluginBridge implements IPluginApplicationInit, ActivityPredicate {
    /**
     * Type names that tag every action message, so the caller can tell which ad kind an event
     * belongs to.
     */
    private final String rewardType = "reward";
    private final String interstitialType = "interstitialFull";
    private final String bannerType = "banner";
    /**
     * Set by the constructor, so it holds the most recently created instance; sendSplashEvent goes
     * through it.
     */
    static TTGm instance;
    /**
     * Guards initApplication against running twice and gates canHandle; it is set once the SDK
     * start has been requested.
     */
    private boolean initialized = false;
    /**
     * View id of the current banner overlay, -1 before any banner; it is handed to
     * OverlayHelper.createOverlay on the next banner call.
     */
    private int bannerId = -1;
    /**
     * Filled only by the SDK start failure callback and appended to the not-initialized message of
     * every handler.
     */
    private String initError = null;

    public TTGm() {
        instance = this;
    }

    /**
     * Shared slot settings for plain loads. Orientation maps "HORIZONTAL" to 2 and any other
     * value, null included, to 1; the literal-first equals never throws on null.
     */
    private AdSlot.Builder buildAdSlot(final AdParams params) {
        return new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(params.codeId)
                .setUserID(params.userId)
                .setUserData(params.customData)
                .setRewardName(params.rewardName)
                .setRewardAmount(params.rewardAmount)
                .setOrientation("HORIZONTAL".equals(params.orientation) ? 2 : 1);
    }

    /**
     * Does nothing when no TTGm has been constructed yet, so splash events before that are
     * dropped.
     */
    static void sendSplashEvent(String action, String msg) {
        if (instance != null) {
            instance.callbackActionMessage("splash", action, msg);
        }
    }

    /**
     * Same base slot as buildAdSlot. When customData is set, it is also copied into a
     * MediationAdSlot under six channel keys.
     */
    private AdSlot.Builder buildMediationAdSlot(final AdParams params) {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(params.codeId)
                .setUserID(params.userId)
                .setUserData(params.customData)
                .setRewardName(params.rewardName)
                .setRewardAmount(params.rewardAmount)
                .setOrientation("HORIZONTAL".equals(params.orientation) ? 2 : 1);

        // Null or empty customData skips the mediation extras entirely.
        if (!TextUtils.isEmpty(params.customData)) {
            // 将自定义数据透传给各个聚合渠道
            MediationAdSlot mediationAdSlot = new MediationAdSlot.Builder()
                    .setExtraObject("pangle", params.customData)
                    .setExtraObject("gdt", params.customData)
                    .setExtraObject("baidu", params.customData)
                    .setExtraObject("ks", params.customData)
                    .setExtraObject("sigmob", params.customData)
                    .setExtraObject("gromoreExtra", params.customData)
                    .build();
            builder.setMediationAdSlot(mediationAdSlot);
        }
        return builder;
    }

    /**
     * Places a banner in an overlay on the activity, or removes it when params.remove is set. The
     * callback is answered right away, and load, show, fail and close results follow as banner
     * messages.
     */
    public void banner(JSONObject req, final ActivityBase activity, PluginCallback callback) {
        if (!TTAdSdk.isSdkReady()) {
            failWithMessage("未成功初始化" + initError, callback);
            return;
        }
        final BannerParams params = AppLauncher.fromJson(req.toString(), BannerParams.class);
        if (params == null) {
            failMissingParams(callback);
            return;
        }
        // Only the key's presence matters: any value, even false, puts the banner at the bottom by
        // setting top to -1.
        if (req.has("bottom")) {
            params.top = -1; // 居底
        }
        // The overlay is looked up or created before the remove check, so a remove request passes
        // the current bannerId too.
        final OverlayHelper.OverlayHolder holder = OverlayHelper.createOverlay(activity, bannerId, params);
        // Removal needs no codeId: it reports onAdClosed and replies before the codeId check
        // below.
        if (params.remove) {
            callbackActionMessage(bannerType, "onAdClosed", null);
            failWithDefault(callback);
            return;
        }
        if (TextUtils.isEmpty(params.codeId)) {
            failMissingParams(callback);
            return;
        }
        // Without an overlay holder the handler stops here and does not touch the callback.
        if (holder == null) {
            return;
        }
        // Keeps this overlay's id so the next banner call refers to it.
        bannerId = holder.getViewId();

        AdSlot.Builder slotBuilder = new AdSlot.Builder().setAdLoadType(TTAdLoadType.LOAD);
        slotBuilder.setCodeId(params.codeId).setUserID(params.userId);
        // 定义广告尺寸
        if (params.width > 0 && params.height > 0) {
            slotBuilder.setImageAcceptedSize(params.width, params.height);
        }
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(slotBuilder.build(), new TTAdNative.NativeExpressAdListener() {
            //请求广告失败回调
            @Override
            public void onError(int code, String message) {
                callbackActionMessage(bannerType, "onAdFailedToLoad", "code " + code + ": " + message);
            }

            //请求广告成功回调
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null list counts as a load failure, not a success.
                if (ads == null || ads.isEmpty()) {
                    callbackActionMessage(bannerType, "onAdFailedToLoad", "banner load success, but list has no item");
                    return;
                }
                //在banner中显示模板化广告
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    public void onAdClicked(View view, int type) {
                    }

                    public void onAdShow(View view, int type) {
                        callbackActionMessage(bannerType, "onAdShow", null);
                    }

                    public void onRenderFail(View view, String msg, int code) {
                        callbackActionMessage(bannerType, "onAdShowFail", "code " + code + ": " + msg);
                    }

                    public void onRenderSuccess(View view, float width, float height) {
                    }
                });
                // Picking a dislike reason removes the overlay and reports the banner as closed.
                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    // 用户选择不喜欢原因后，移除广告展示
                    public void onSelected(int index, String options, boolean enforce) {
                        holder.removeOverlay();
                        callbackActionMessage(bannerType, "onAdClosed", null);
                    }

                    //取消dislike的弹出
                    public void onCancel() {
                    }

                    //dislike 弹窗展示
                    public void onShow() {
                    }
                });
                // The ad view is placed into the overlay before onAdLoaded is sent.
                holder.setContent(ad.getExpressAdView());
                callbackActionMessage(bannerType, "onAdLoaded", null);
            }
        });
        // Replies as soon as the load is requested; the outcome reaches the caller only through
        // the banner messages above.
        failWithDefault(callback);
    }

    //广告类型－全屏视频
    public void interstitialFull(JSONObject req, final ActivityBase activity, PluginCallback callback) {
        if (!TTAdSdk.isSdkReady()) {
            failWithMessage("未成功初始化" + initError, callback);
            return;
        }
        final AdParams params = AppLauncher.fromJson(req.toString(), AdParams.class);
        if (params == null || TextUtils.isEmpty(params.codeId)) {
            failMissingParams(callback);
            return;
        }
        AdSlot.Builder builder = buildAdSlot(params);
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(builder.build(), new TTAdNative.FullScreenVideoAdListener() {
            //请求广告失败回调
            @Override
            public void onError(int code, String message) {
                callbackActionMessage(interstitialType, "onInterstitialFullLoadFail", "code " + code + ": " + message);
            }

            // The no-argument cache callback sends nothing; only the overload that receives the ad
            // reports onInterstitialFullCached.
            @Override
            public void onFullScreenVideoCached() {
            }

            //视频广告素材缓存到本地后的回调
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                callbackActionMessage(interstitialType, "onInterstitialFullCached", null);
            }

            //视频广告加载成功的回调，加载后直接展示
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                callbackActionMessage(interstitialType, "onInterstitialFullAdLoad", null);
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callbackActionMessage(interstitialType, "onInterstitialFullShow", null);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        callbackActionMessage(interstitialType, "onInterstitialFullClick", null);
                    }

                    @Override
                    public void onAdClose() {
                        callbackActionMessage(interstitialType, "onInterstitialFullClosed", null);
                    }

                    @Override
                    public void onVideoComplete() {
                        callbackActionMessage(interstitialType, "onVideoComplete", null);
                    }

                    @Override
                    public void onSkippedVideo() {
                        callbackActionMessage(interstitialType, "onSkippedVideo", null);
                    }
                });
                // Shown right after load without waiting for the cache callback.
                ad.showFullScreenVideoAd(activity);
            }
        });
        failWithDefault(callback);
    }

    /**
     * Finds the test tool class by name through reflection, so the code runs whether or not that
     * class is on the classpath. The first public method named launchTestTools is invoked
     * statically with the activity and null. If the class is absent, the invoke throws, or no such
     * method exists, the handler falls through to the message below.
     */
    public void launchTestTools(JSONObject req, ActivityBase activity, PluginCallback callback) {
        try {
            Class<?> ttMediationTestTool = Class.forName("com.bytedance.mtesttools.api.TTMediationTestTool");
            for (Method m : ttMediationTestTool.getMethods()) {
                if ("launchTestTools".equals(m.getName())) {
                    m.invoke(null, activity, null);
                    failWithDefault(callback);
                    return;
                }
            }
        } catch (Exception ignored) {}
        failWithMessage("请进入设置 - 安卓打包设置 - 开启调试模式后重新生成新版安装", callback);
    }

    /**
     * Requests mediation preloading for reward videos (type 7) and full-screen videos (type 8).
     * Each type is included only when its codeIdList has entries.
     */
    public void preload(JSONObject req, ActivityBase activity, PluginCallback callback) {
        if (!TTAdSdk.isSdkReady()) {
            failWithMessage("未成功初始化" + initError, callback);
            return;
        }
        final PreloadParams param = AppLauncher.fromJson(req.toString(), PreloadParams.class);
        if (param == null) {
            failMissingParams(callback);
            return;
        }
        // 预加载类型：7 为激励视频，8 为全屏视频
        List<IMediationPreloadRequestInfo> preloadRequestInfos = new ArrayList<>();

        // The reward request uses the mediation slot so customData reaches the channels. The
        // codeId is cleared because the ids come from codeIdList.
        if (param.reward != null && param.reward.codeIdList != null && !param.reward.codeIdList.isEmpty()) {
            AdSlot.Builder builder = buildMediationAdSlot(param.reward);
            builder.setCodeId(null);
            preloadRequestInfos.add(new MediationPreloadRequestInfo(7, builder.build(), param.reward.codeIdList));
        }
        // The full-screen request uses the plain slot without mediation extras and clears codeId
        // the same way.
        if (param.fullScreen != null && param.fullScreen.codeIdList != null && !param.fullScreen.codeIdList.isEmpty()) {
            AdSlot.Builder builder = buildAdSlot(param.fullScreen);
            builder.setCodeId(null);
            preloadRequestInfos.add(new MediationPreloadRequestInfo(8, builder.build(), param.fullScreen.codeIdList));
        }
        // Neither list present or non-empty means nothing to preload, which is answered as missing
        // parameters.
        if (preloadRequestInfos.isEmpty()) {
            failMissingParams(callback);
            return;
        }
        // 取值范围 1-20，超出时使用 2
        if (param.parallelNum < 1 || param.parallelNum > 20) {
            param.parallelNum = 2;
        }
        // 取值范围 1-10，超出时使用 2
        if (param.requestInterval < 1 || param.requestInterval > 10) {
            param.requestInterval = 2;
        }
        TTAdSdk.getMediationManager().preload(activity, preloadRequestInfos, param.parallelNum, param.requestInterval);
        failWithDefault(callback);
    }

    /**
     * Asks for nothing; it only replies to the callback.
     */
    public void requestPermissionIfNecessary(JSONObject req, final ActivityBase activity, final PluginCallback callback) {
        failWithDefault(callback);
    }

    //广告类型－激励视频
    public void reward(JSONObject req, final ActivityBase activity, PluginCallback callback) {
        if (!TTAdSdk.isSdkReady()) {
            failWithMessage("未成功初始化" + initError, callback);
            return;
        }
        final AdParams params = AppLauncher.fromJson(req.toString(), AdParams.class);
        if (params == null || TextUtils.isEmpty(params.codeId)) {
            failMissingParams(callback);
            return;
        }
        AdSlot.Builder builder = buildMediationAdSlot(params);
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(builder.build(), new TTAdNative.RewardVideoAdListener() {
            // The no-argument cache callback sends nothing; caching is reported only by the
            // overload that receives the ad.
            @Override
            public void onRewardVideoCached() {
            }

            // 视频资源缓存到本地后的回调
            @Override
            public void onRewardVideoCached(final TTRewardVideoAd ad) {
                callbackActionMessage(rewardType, "onRewardVideoCached", null);
            }

            // 视频广告加载成功的回调，加载后直接展示
            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                callbackActionMessage(rewardType, "onRewardVideoAdLoad", null);

                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        callbackActionMessage(rewardType, "onRewardedAdShow", null);
                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        callbackActionMessage(rewardType, "onRewardedAdClosed", null);
                    }

                    @Override
                    public void onVideoComplete() {
                        callbackActionMessage(rewardType, "onVideoComplete", null);
                    }

                    @Override
                    public void onVideoError() {
                        callbackActionMessage(rewardType, "onVideoError", null);
                    }

                    // 奖励发放回调，附带当前展示广告的 ecpm 信息
                    @Override
                    public void onRewardArrived(boolean isValid, int rewardType, Bundle extraInfo) {
                        // The argument 14 equals the number of entries put below.
                        AppLauncher.MapBuilder ecpmBuilder = AppLauncher.newMapBuilder(14);
                        MediationBaseManager mediationManager = ad.getMediationManager();
                        if (mediationManager != null) {
                            MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                            if (showEcpm != null) {
                                ecpmBuilder.put("sdkName", showEcpm.getSdkName())
                                        .put("customSdkName", showEcpm.getCustomSdkName())
                                        .put("slotId", showEcpm.getSlotId())
                                        .put("ecpm", showEcpm.getEcpm())
                                        .put("reqBiddingType", showEcpm.getReqBiddingType())
                                        .put("errorMsg", showEcpm.getErrorMsg())
                                        .put("requestId", showEcpm.getRequestId())
                                        .put("ritType", showEcpm.getRitType())
                                        .put("abTestId", showEcpm.getAbTestId())
                                        .put("scenarioId", showEcpm.getScenarioId())
                                        .put("segmentId", showEcpm.getSegmentId())
                                        .put("channel", showEcpm.getChannel())
                                        .put("subChannel", showEcpm.getSubChannel())
                                        .put("customData", showEcpm.getCustomData());
                            }
                        }
                        RewardExtra rewardInfo = new RewardExtra(extraInfo);

                        // The parameter rewardType shadows the field, so TTGm.this.rewardType
                        // names the message type while the parameter fills the "rewardType" entry.
                        callbackWithData(TTGm.this.rewardType, "onRewardVerify", AppLauncher.newMapBuilder(8)
                                .put("isRewardValid", isValid)
                                .put("rewardType", rewardType)
                                .put("rewardName", rewardInfo.getRewardName())
                                .put("rewardAmount", rewardInfo.getRewardAmount())
                                .put("rewardPropose", rewardInfo.getRewardPropose())
                                .put("serverErrorMsg", rewardInfo.getServerErrorMsg())
                                .put("serverErrorCode", rewardInfo.getServerErrorCode())
                                .put("ecpm", ecpmBuilder.build())
                                .build());
                    }

                    // Left empty; the reward is reported only from onRewardArrived.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    // 跳过视频时回调
                    public void onSkippedVideo() {
                        callbackActionMessage(rewardType, "onSkippedVideo", null);
                    }
                });

                // Shown right after load without waiting for the cache callback.
                ad.showRewardVideoAd(activity);
            }

            // 视频广告加载失败的回调
            @Override
            public void onError(int code, String message) {
                callbackActionMessage(rewardType, "onRewardVideoLoadFail", "code " + code + ": " + message);
            }
        });
        failWithDefault(callback);
    }

    //广告类型－开屏广告
    public void splash(JSONObject req, final ActivityBase activity, PluginCallback callback) {
        if (!TTAdSdk.isSdkReady()) {
            failWithMessage("未成功初始化" + initError, callback);
            return;
        }
        final SplashParams params = AppLauncher.fromJson(req.toString(), SplashParams.class);
        if (params == null || TextUtils.isEmpty(params.codeId)) {
            failMissingParams(callback);
            return;
        }
        // Timeouts under 2000 ms become 5000, e.g. 1500 becomes 5000 while 3000 is kept.
        if (params.timeout < 2000) {
            params.timeout = 5000;
        }
        // The boolean resource is passed to launch along with the timeout and code id.
        SplashActivityBase.launch(activity, SplashActivity.class, activity.getResources().getBoolean(R.bool.ttgm_splash_option), params.timeout, params.codeId);
        failWithDefault(callback);
    }

    /**
     * Claims the activity for a splash only after initApplication has run and the splash code id
     * resource is non-empty. It opens SplashActivity with a 5000 ms timeout and returns true.
     */
    @Override
    public boolean canHandle(ActivityBase activity) {
        if (!initialized) {
            return false;
        }
        String codeId = activity.getString(R.string.ttgm_splash_code_id);
        if (TextUtils.isEmpty(codeId)) {
            return false;
        }
        SplashActivityBase.launch(activity, SplashActivity.class, activity.getResources().getBoolean(R.bool.ttgm_splash_option), 5000, codeId);
        return true;
    }

    @Override
    public void initApplication(final Application application) {
        if (initialized) {
            return;
        }
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(application.getString(R.string.ttgm_app_id))
                .appName(application.getString(R.string.ttgm_app_name))
                .useMediation(true)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }
                })
                .debug(false)
                .build();
        Log.i("YM-TTGM", "init start " + config.getAppId() + " " + config.getAppName());
        // init must come before start; start reports its result asynchronously, and only a failure
        // is stored in initError.
        TTAdSdk.init(application, config);
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i("YM-TTGM", "init success: " + TTAdSdk.isInitSuccess());
            }

            @Override
            public void fail(int code, String msg) {
                initError = code + ":" + msg;
                Log.i("YM-TTGM", "init fail: " + initError);
            }
        });
        // Set as soon as start is requested, before its result is known; the ad handlers rely on
        // TTAdSdk.isSdkReady instead of this flag.
        initialized = true;
    }
}
