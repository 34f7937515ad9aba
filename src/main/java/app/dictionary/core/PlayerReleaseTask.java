/*
 * Posted by playCached after the estimated duration; it clears busy and releases whatever track
 * audioTrack holds at that moment.
 */
package app.dictionary.core;

public class PlayerReleaseTask implements Runnable {
    public final AudioPlayer player;

    public PlayerReleaseTask(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        this.player.busy = false;
        this.player.audioTrack.release();
    }
}
