/*
 * Plugin contract: record from an activity and deliver a File to the callback.
 */
package com.lt.plugin;

import android.app.Activity;

import java.io.File;

public interface IAudioRecorder extends PluginFlag{
    void startRecording(Activity activity, ArgumentCallback<File> callback);
}
