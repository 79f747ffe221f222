/*
 * Keeps one static, lazily resolved File that recording, playback, reading, upload and deletion
 * all share. getFile must run before getCurrentFile or deleteFile see anything, since those two
 * only use the cached value.
 */
package com.lt.plugin.audiorecorder;

import android.content.Context;

import com.lt.plugin.PluginResponder;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.AppLauncher;

import java.io.File;

class AudioFiles {
    private static File file;

    /**
     * A missing file sends failure code 1 to the callback. With a null callback the method just
     * returns false.
     */
    static boolean checkExists(Context context, PluginCallback callback) {
        if (getFile(context).exists()) {
            return true;
        }
        if (callback != null) {
            PluginResponder.respond(1, "audio not exist", callback);
        }
        return false;
    }

    static File getCurrentFile() {
        return file;
    }

    static File getFile(Context context) {
        if (file == null) {
            file = AppLauncher.getFile(context, "record_audio.mp3");
        }
        return file;
    }

    static void deleteFile() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
