/*
 * Connects plugin calls from a web page to a native recorder, a player and an HTTP upload, all
 * working on the single audio file from AudioFiles. A start request asks for microphone
 * permission, starts Recorder, and shows RecordingPopup unless the UI is hidden. Recorder
 * callbacks then update the popup and are sent as numbered events to the callback saved by
 * setListener. A running recording ends through stopRecord, a popup button or the time limit, and
 * each of these reaches onStopped. A native caller can pass an ArgumentCallback instead, which
 * receives the file or null at most once.
 */
package com.lt.plugin.audiorecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.future.ResponseFuture;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.ArgumentCallback;
import com.lt.plugin.IAudioRecorder;
import com.lt.plugin.AppLauncher;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.PluginResponder;
import com.lt.plugin.ResultCallback;

import java.io.File;
import java.io.FileInputStream;

import model.RecordOptions;
import model.UploadOptions;

import org.json.JSONObject;

public class AudioRecorder
        implements IAudioRecorder, Recorder.AmplitudeListener, Recorder.ProgressListener, Recorder.StopListener, Recorder.MaxDurationListener, RecordingPopup.PopupDismissListener {
    private final Recorder recorder = new Recorder();
    private final AudioPlayer player = new AudioPlayer();
    /**
     * Callback registered by setListener. Every event goes here, and events are dropped while it
     * is null.
     */
    private PluginCallback listener;
    private RecordingPopup popup;
    /**
     * Pending result for the native startRecording entry. It is cleared after one delivery.
     */
    private ArgumentCallback<File> resultCallback;
    /**
     * The current upload, kept so that starting a recording or removing the file can cancel it. It
     * is cleared on completion only while it still refers to the same task.
     */
    private ResponseFuture<String> uploadTask;

    /**
     * Registers itself for every recorder callback. The popup listener is attached later, when the
     * popup is first built.
     */
    public AudioRecorder() {
        recorder.setAmplitudeListener(this);
        recorder.setProgressListener(this);
        recorder.setStopListener(this);
        recorder.setMaxDurationListener(this);
    }

    private void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
    }

    private void sendFailure(String message, PluginCallback callback) {
        PluginResponder.respond(1, message, callback);
    }

    /**
     * Hands the native caller the cached file on success or null otherwise. The callback is then
     * dropped, so later stops deliver nothing.
     */
    private void deliverResult(boolean succeeded) {
        if (resultCallback != null) {
            File file = null;
            if (succeeded) {
                file = AudioFiles.getCurrentFile();
            }
            resultCallback.accept(file);
            resultCallback = null;
        }
    }

    /**
     * Event 21 carries success true and an empty message when exception is null, otherwise false
     * with the exception message. The response is passed as received.
     */
    private void sendUploadResult(Exception exception, String response) {
        if (listener != null) {
            if (exception != null) {
                exception.printStackTrace();
            }
            sendEvent(21, AppLauncher.jsonObject(3).put("success", exception == null).put("message", exception != null ? exception.getMessage() : "").put("response", response).build());
        }
    }

    /**
     * Order matters: the context and duration checks fail before any permission prompt, and the
     * recorder starts only inside the permission result. A context that is not an ActivityBase
     * fails only the native result, and the plugin callback gets no response.
     */
    private void startRecording(final RecordOptions options, final Context context, final PluginCallback callback) {
        if (!(context instanceof ActivityBase)) {
            deliverResult(false);
            return;
        }
        if (options.maxDuration < 1) {
            deliverResult(false);
            sendFailure("maxDuration less than 1", callback);
            return;
        }
        final ActivityBase activity = (ActivityBase) context;
        activity.requestPermissions(new ResultCallback<Boolean, Boolean>() {
            @Override
            public void onResult(Boolean permissionGranted, Boolean alreadyGranted) {
                if (permissionGranted) {
                    // An upload in progress reads the same file the recorder is about to
                    // overwrite, so it is cancelled first.
                    cancelUpload();
                    String failureReason = recorder.start(AudioFiles.getFile(context).toString(), options.maxDuration, options.source);
                    // recorder.start returns null on success and an error message otherwise.
                    if (!TextUtils.isEmpty(failureReason)) {
                        deliverResult(false);
                        sendFailure(failureReason, callback);
                    } else if (options.hiddenUI) {
                        sendSuccess(callback);
                    } else {
                        // The popup is built once and reused. Its clock is reset on every show.
                        if (popup == null) {
                            popup = new RecordingPopup(activity);
                            popup.setListener(AudioRecorder.this);
                        }
                        View decorView = activity.getWindow().getDecorView();
                        popup.setDuration(0);
                        popup.showAtLocation(decorView, Gravity.CENTER, 0, 0);
                        sendSuccess(callback);
                    }
                } else {
                    deliverResult(false);
                    sendFailure("no record audio permission", callback);
                }
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Event 20 reports byte counts from the upload progress handler.
     */
    private void sendUploadProgress(long uploaded, long total) {
        if (listener != null) {
            sendEvent(20, AppLauncher.jsonObject(2).put("uploaded", uploaded).put("total", total).build());
        }
    }

    private void sendSuccess(PluginCallback callback) {
        PluginResponder.respond(0, "", callback);
    }

    /**
     * Wraps data in an object with the keys event and data, and sends it as a string through
     * respondKeep to the listener.
     */
    private void sendEvent(int type, Object data) {
        if (listener != null) {
            PluginResponder.respondKeep(0, AppLauncher.jsonObject(2).put("event", type).put("data", data).toString(), listener, true);
        }
    }

    /**
     * The duration comes from the player, independent of any recording. The reply is a JSON string
     * built by hand.
     */
    public void duration(JSONObject param, ActivityBase activity, PluginCallback callback) {
        PluginResponder.respondData("{\"duration\":" + this.player.getDuration() + "}", callback);
    }

    public void pause(JSONObject param, ActivityBase activity, PluginCallback callback) {
        this.player.pause();
        sendSuccess(callback);
    }

    public void play(JSONObject param, ActivityBase activity, PluginCallback callback) {
        // checkExists already sends the failure when the file is missing. Recording is stopped
        // first so the player opens a finished file, not one still being written.
        if (AudioFiles.checkExists(activity, callback)) {
            this.recorder.stop();
            if (this.player.play(AudioFiles.getFile(activity))) {
                sendSuccess(callback);
            } else {
                sendFailure("play failed", callback);
            }
        }
    }

    public void read(JSONObject param, ActivityBase activity, PluginCallback callback) {
        String result;
        File audio = AudioFiles.getFile(activity);
        // A missing file yields empty data rather than a failure response, and so does a read
        // error below.
        if (audio == null || !audio.exists()) {
            result = "";
        } else {
            // The whole file is read into one buffer sized from its length cast to int.
            byte[] buf = new byte[(int) audio.length()];
            try (FileInputStream input = new FileInputStream(audio)) {
                // Only the bytes actually read are encoded, with no line breaks.
                result = Base64.encodeToString(buf, 0, input.read(buf), Base64.NO_WRAP);
            } catch (Exception e) {
                result = "";
                e.printStackTrace();
            }
        }
        PluginResponder.respondData(result, callback);
    }

    public void remove(JSONObject param, ActivityBase activity, PluginCallback callback) {
        if (AudioFiles.checkExists(activity, callback)) {
            // Recording and any upload are stopped before deleting, since both use this file.
            this.recorder.stop();
            cancelUpload();
            if (AudioFiles.getFile(activity).delete()) {
                sendSuccess(callback);
            } else {
                sendFailure("remove failed", callback);
            }
        }
    }

    public void removeListener(JSONObject param, ActivityBase activity, PluginCallback callback) {
        this.listener = null;
    }

    public void resume(JSONObject param, ActivityBase activity, PluginCallback callback) {
        this.player.resume();
        sendSuccess(callback);
    }

    public void setListener(JSONObject param, ActivityBase activity, PluginCallback callback) {
        // Only one listener is kept. A new registration replaces the old one, and removeListener
        // stops all events.
        this.listener = callback;
    }

    public void startRecord(JSONObject param, ActivityBase activity, PluginCallback callback) {
        // Options are parsed from the parameter JSON. A null parse result fails with invalid
        // options.
        RecordOptions options = AppLauncher.fromJson(param.toString(), RecordOptions.class);
        if (options == null) {
            sendFailure("invalid options", callback);
            return;
        }
        startRecording(options, activity, callback);
    }

    public void stop(JSONObject param, ActivityBase activity, PluginCallback callback) {
        this.player.stop();
        sendSuccess(callback);
    }

    public void stopRecord(JSONObject param, ActivityBase activity, PluginCallback callback) {
        // If a recording was running, stop fires onStopped, which already delivers the native
        // result and clears it, so deliverResult(true) below does nothing. If the recorder was
        // idle, stop returns 0 and this call hands over whatever AudioFiles currently caches.
        long duration = this.recorder.stop();
        deliverResult(true);
        PluginResponder.respondData("{\"duration\":" + duration + "}", callback);
    }

    public void upload(JSONObject param, ActivityBase activity, final PluginCallback callback) {
        if (AudioFiles.checkExists(activity, callback)) {
            // Recording stops first so the uploaded file is complete.
            this.recorder.stop();
            UploadOptions uploadConfig = AppLauncher.fromJson(param.toString(), UploadOptions.class);
            // Only a parsed config with an http or https URL is accepted.
            if (uploadConfig == null || TextUtils.isEmpty(uploadConfig.url) || !(URLUtil.isHttpUrl(uploadConfig.url) || URLUtil.isHttpsUrl(uploadConfig.url))) {
                sendFailure("invalid url", callback);
                return;
            }
            if (TextUtils.isEmpty(uploadConfig.name)) {
                uploadConfig.name = "file";
            }
            // The file is sent as a multipart part named by uploadConfig.name with type
            // audio/mpeg, and the reply body is read as a string. Progress is forwarded as event
            // 20.
            final ResponseFuture<String> task = Ion.with(activity).load(uploadConfig.url).uploadProgressHandler(new ProgressCallback() {
                @Override
                public void onProgress(long uploaded, long total) {
                    sendUploadProgress(uploaded, total);
                }
            }).setMultipartFile(uploadConfig.name, "audio/mpeg", AudioFiles.getFile(activity)).asString();
            this.uploadTask = task;
            this.uploadTask.setCallback(new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception exception, String response) {
                    // The reference is cleared before reporting, so a later cancelUpload ignores
                    // the finished task. A newer upload's reference is kept.
                    if (uploadTask == task) {
                        uploadTask = null;
                    }
                    sendUploadResult(exception, response);
                }
            });
            // Success here means the upload was started. The outcome arrives later as event 21.
            sendSuccess(callback);
        }
    }

    @Override
    public void startRecording(Activity activity, ArgumentCallback<File> callback) {
        resultCallback = callback;
        RecordOptions options = new RecordOptions();
        options.maxDuration = 1800;
        options.hiddenUI = false;
        startRecording(options, activity, null);
    }

    @Override
    public void onStopped(long duration, boolean isCanceled) {
        if (isCanceled) {
            AudioFiles.deleteFile();
        }
        deliverResult(!isCanceled);
        if (listener != null) {
            sendEvent(13, AppLauncher.jsonObject(2).put("duration", duration).put("isCanceled", isCanceled).build());
        }
    }

    @Override
    public void onMaxDuration(long maxDuration) {
        if (listener != null) {
            sendEvent(11, AppLauncher.jsonObject(1).put("duration", maxDuration).build());
        }
    }

    @Override
    public void onDismissed(boolean canceled) {
        this.recorder.stopRecording(canceled);
        if (canceled) {
            AudioFiles.deleteFile();
        }
    }

    @Override
    public void onRecordProgress(long duration, long maxDuration) {
        if (popup != null && popup.isShowing()) {
            popup.setDuration(duration);
        }
        if (listener != null) {
            sendEvent(10, AppLauncher.jsonObject(2).put("duration", duration).put("maxDuration", maxDuration).build());
        }
    }

    @Override
    public void onAmplitude(int amplitude) {
        if (popup != null && popup.isShowing()) {
            popup.setAmplitude(amplitude);
        }
        if (listener != null) {
            sendEvent(12, AppLauncher.jsonObject(1).put("amplitude", amplitude).build());
        }
    }
}
