package player;

import android.content.Context;

/**
 * Creates the player that AudioPlayerService plays with.
 */
public class PlayerFactory {
    public static AudioPlayerCore create(Context context) {
        return new AudioPlayerCore();
    }
}
