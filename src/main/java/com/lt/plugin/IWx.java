package com.lt.plugin;

import android.content.Context;

import com.lt.plugin.wx.WxMiniProgram;

import wxmessage.WxEmoji;
import wxmessage.WxImage;
import wxmessage.WxMusic;
import wxmessage.WxText;
import wxmessage.WxVideo;

/**
 * The send and register calls report back through a ResultCallback of Integer and String. getAppId
 * and isWxInstalled answer directly.
 */
public interface IWx extends PluginFlag {
    void sendEmoji(WxEmoji obj, Context context, ResultCallback<Integer, String> callback);

    void sendImage(WxImage obj, Context context, ResultCallback<Integer, String> callback);

    void sendMiniProgram(WxMiniProgram obj, Context context, ResultCallback<Integer, String> callback);

    void sendMusic(WxMusic obj, Context context, ResultCallback<Integer, String> callback);

    void sendText(WxText obj, Context context, ResultCallback<Integer, String> callback);

    void sendVideo(WxVideo obj, Context context, ResultCallback<Integer, String> callback);

    void registerApp(Context context, ResultCallback<Integer, String> callback);

    String getAppId();

    boolean isWxInstalled(Context context);
}
