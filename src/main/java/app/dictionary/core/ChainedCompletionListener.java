/*
 * Completion callback that AudioPlayer.play installs: it frees the finished MediaPlayer, then
 * forwards the event to the caller's optional listener.
 */
package app.dictionary.core;

import android.media.MediaPlayer;

public class ChainedCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayer player;
    public final MediaPlayer.OnCompletionListener listener;

    public ChainedCompletionListener(AudioPlayer player, MediaPlayer.OnCompletionListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Runs first, so the listener receives mp already stopped and released.
        this.player.releasePlayer(mp);
        if (this.listener != null) {
            this.listener.onCompletion(mp);
        }
    }
}
