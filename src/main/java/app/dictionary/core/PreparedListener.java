package app.dictionary.core;

import android.media.MediaPlayer;

/**
 * Starts an AudioPlayer's media player once it has prepared its sound.
 */
public class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioPlayer player;

    public PreparedListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Calling start before preparation completes is an invalid MediaPlayer state, so playback
        // starts only here.
        mp.start();
    }
}
