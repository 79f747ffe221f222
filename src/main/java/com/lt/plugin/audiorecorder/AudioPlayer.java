package com.lt.plugin.audiorecorder;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Plays one file at a time with MediaPlayer; stop releases it.
 */
class AudioPlayer {
    private MediaPlayer mediaPlayer;

    /**
     * Stops what plays and starts the file; false when it cannot be played.
     */
    boolean play(File file) {
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            return false;
        }
    }

    void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * In milliseconds; 0 when nothing is loaded.
     */
    int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }
}
