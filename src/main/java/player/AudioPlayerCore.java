package player;

import android.media.MediaPlayer;
import android.os.Binder;

/**
 * Plays one media path or URL at a time with MediaPlayer. It is the Binder that binding to
 * AudioPlayerService returns, and reports prepared, completion and error to its listener.
 */
public class AudioPlayerCore extends Binder {
    private MediaPlayer mediaPlayer;
    private PlayerCallbacks listener;

    public void setListener(PlayerCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Stops what plays and starts the path once it is prepared.
     */
    public void play(String path) {
        destroy();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                listener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> listener != null && listener.onError(what, extra));
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            destroy();
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
