/*
 * Scanning plugin contract: startScan delivers a String to its callback, and decodeBitmap returns
 * a String read from a Bitmap.
 */
package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import scanner.ScanConfig;

public interface IScan extends PluginFlag {
    void startScan(ActivityBase activity, ScanConfig scanConfig, ArgumentCallback<String> callback, ResultCallback<ActivityBase, ArgumentCallback<String>> scanHandler);
    String decodeBitmap(Context context, Bitmap bitmap);
}
