/*
 * Error callback that AudioPlayer.play installs: it frees the failed MediaPlayer and reports the
 * failure to the caller's listener as an ordinary completion.
 */
package app.dictionary.core;

import android.media.MediaPlayer;

public class ChainedErrorListener implements MediaPlayer.OnErrorListener {
    public final AudioPlayer player;
    public final MediaPlayer.OnCompletionListener listener;

    public ChainedErrorListener(AudioPlayer player, MediaPlayer.OnCompletionListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.player.releasePlayer(mp);
        if (this.listener != null) {
            this.listener.onCompletion(mp);
        }
        // Returning true marks the error as handled, so MediaPlayer does not call the completion
        // listener as well.
        return true;
    }
}
