/*
 * Posted by AudioPlayer.playPcm to run after the buffer's estimated duration; it clears busy, then
 * releases the track it captured.
 */
package app.dictionary.core;

import android.media.AudioTrack;

public class AudioTrackReleaseTask implements Runnable {
    public final AudioPlayer player;
    public final AudioTrack track;

    public AudioTrackReleaseTask(AudioPlayer player, AudioTrack track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public void run() {
        this.player.busy = false;
        this.track.release();
    }
}
