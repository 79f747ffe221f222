package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import scanner.ScanConfig;

/**
 * startScan reports through callbacks, while decodeBitmap returns its text directly.
 */
public interface IScan extends PluginFlag {
    void startScan(ActivityBase activity, ScanConfig scanConfig, ValueCallback<String> callback, ResultCallback<ActivityBase, ValueCallback<String>> scanHandler);
    String decodeBitmap(Context context, Bitmap bitmap);
}
