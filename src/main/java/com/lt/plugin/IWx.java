/*
 * Messaging plugin contract. Each send method takes one message object (emoji, image, mini
 * program, music, text or video) and a Context, and reports through a ResultCallback typed
 * Integer, String. registerApp reports through the same callback type. getAppId and isWxInstalled
 * return their answers directly.
 */
package com.lt.plugin;

import android.content.Context;

import com.lt.plugin.wx.WxMiniProgram;

import wxmessage.WxEmoji;
import wxmessage.WxImage;
import wxmessage.WxMusic;
import wxmessage.WxText;
import wxmessage.WxVideo;

public interface IWx extends PluginFlag {
    void sendEmoji(WxEmoji emoji, Context context, ResultCallback<Integer, String> callback);

    void sendImage(WxImage image, Context context, ResultCallback<Integer, String> callback);

    void sendMiniProgram(WxMiniProgram miniProgram, Context context, ResultCallback<Integer, String> callback);

    void sendMusic(WxMusic music, Context context, ResultCallback<Integer, String> callback);

    void sendText(WxText text, Context context, ResultCallback<Integer, String> callback);

    void sendVideo(WxVideo video, Context context, ResultCallback<Integer, String> callback);

    void registerApp(Context context, ResultCallback<Integer, String> callback);

    String getAppId();

    boolean isWxInstalled(Context context);
}
