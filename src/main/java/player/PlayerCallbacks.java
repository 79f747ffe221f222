package player;

/**
 * What the player reports to its listener.
 */
public interface PlayerCallbacks {
    void onPrepared();

    void onCompletion();

    boolean onError(int what, int extra);
}
