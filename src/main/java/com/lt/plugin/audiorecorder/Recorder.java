/*
 * Wraps MediaRecorder to record AAC audio in an MPEG-4 container to a given path, with a time
 * limit. start stops any previous recording, prepares a new one, and starts two Handler loops: one
 * polls amplitude every 200 ms and one polls elapsed seconds every 1000 ms. Both loops end once
 * the recorder field is null. Stopping, whether requested, cancelled or triggered by the limit,
 * releases the recorder and reports elapsed seconds to the stop listener.
 */
package com.lt.plugin.audiorecorder;

import android.media.MediaRecorder;
import android.os.Handler;

public class Recorder implements MediaRecorder.OnInfoListener {
    private AmplitudeListener amplitudeListener;
    /**
     * Created on the constructing thread's Looper, so the polls and their listener calls run on
     * that thread.
     */
    private final Handler handler = new Handler();
    private MaxDurationListener maxDurationListener;
    private int maxDuration;
    private ProgressListener progressListener;
    private MediaRecorder recorder;
    private long startTime;
    private StopListener stopListener;
    private final Runnable amplitudePoller = this::pollAmplitude;
    private final Runnable durationPoller = this::pollDuration;

    /**
     * Example: a peak of 1000 gives 20 × 3 = 60 dB, reported as 60. A peak of 0 or 1 reports
     * nothing, but polling continues.
     */
    private void pollAmplitude() {
        if (this.amplitudeListener != null && this.recorder != null) {
            double ratio = this.recorder.getMaxAmplitude();
            // only report levels above silence, in decibels
            if (ratio > 1.0d) {
                double decibels = 20.0d * Math.log10(ratio);
                this.amplitudeListener.onAmplitude((int) decibels);
            }
            this.handler.postDelayed(this.amplitudePoller, 200);
        }
    }

    private void pollDuration() {
        if (this.progressListener != null && this.recorder != null) {
            // Elapsed whole seconds, truncated: 2999 ms reports 2.
            this.progressListener.onRecordProgress((System.currentTimeMillis() - this.startTime) / 1000, this.maxDuration);
            this.handler.postDelayed(this.durationPoller, 1000);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stop();
            if (this.progressListener != null) {
                this.progressListener.onRecordProgress(this.maxDuration, this.maxDuration);
            }
            if (this.maxDurationListener != null) {
                this.maxDurationListener.onMaxDuration(this.maxDuration);
            }
        }
    }

    void setAmplitudeListener(AmplitudeListener listener) {
        this.amplitudeListener = listener;
    }

    void setMaxDurationListener(MaxDurationListener listener) {
        this.maxDurationListener = listener;
    }

    void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    void setStopListener(StopListener listener) {
        this.stopListener = listener;
    }

    String start(String file, int maxDuration, String source) {
        // Ends any current recording first, which notifies the stop listener as a normal,
        // uncancelled stop.
        stop();
        this.recorder = new MediaRecorder();
        this.recorder.setOnInfoListener(this);
        try {
            int audioSource = MediaRecorder.AudioSource.MIC;
            if ("voice".equals(source)) {
                audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }
            this.recorder.setAudioSource(audioSource);
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            this.recorder.setOutputFile(file);
            // A non-positive limit falls back to 60 seconds. MediaRecorder takes milliseconds, so
            // 60 becomes 60000.
            if (maxDuration <= 0) {
                maxDuration = 60;
            }
            this.maxDuration = maxDuration;
            this.recorder.setMaxDuration(this.maxDuration * 1000);
            this.recorder.prepare();
            this.recorder.start();
            // The start time is taken only after start succeeds. Both polls then run once
            // immediately and reschedule themselves.
            this.startTime = System.currentTimeMillis();
            pollAmplitude();
            pollDuration();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // The recorder that failed to start is released, so a later stop finds nothing.
            this.recorder.release();
            this.recorder = null;
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    long stop() {
        return stopRecording(false);
    }

    long stopRecording(boolean isCanceled) {
        // With no active recording, nothing is reported and 0 is returned.
        if (this.recorder == null) {
            return 0;
        }
        // Whole seconds since start, measured before stopping: 65400 ms gives 65.
        long duration = (System.currentTimeMillis() - this.startTime) / 1000;
        try {
            this.recorder.stop();
        } catch (RuntimeException e) {
            // No audio was written, so the file is unusable and the recording counts as cancelled.
            isCanceled = true;
        }
        // The recorder is released and nulled on every path, which also ends both polling loops on
        // their next run.
        this.recorder.reset();
        this.recorder.release();
        this.recorder = null;
        if (this.stopListener != null) {
            this.stopListener.onStopped(duration, isCanceled);
        }
        return duration;
    }

    public interface AmplitudeListener {
        void onAmplitude(int amplitude);
    }

    public interface MaxDurationListener {
        void onMaxDuration(long maxDuration);
    }

    public interface ProgressListener {
        void onRecordProgress(long duration, long maxDuration);
    }

    public interface StopListener {
        void onStopped(long duration, boolean isCanceled);
    }
}
