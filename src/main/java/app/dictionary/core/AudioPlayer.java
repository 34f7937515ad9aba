package app.dictionary.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Low-level audio playback engine. Handles both encoded audio (MP3, etc.) via
 * {@link MediaPlayer} and raw PCM data via {@link AudioTrack}.
 *
 * <p>Obtain an instance through {@link #getInstance(Context)}, which maintains a
 * single shared instance per application.</p>
 */
public final class AudioPlayer {

    /** Cached system volume at construction time; applied to every {@link MediaPlayer}. */
    public final int volume;

    /**
     * Also used once in the constructor to read the music stream volume.
     */
    public final AudioManager audioManager;

    /** The media player used for encoded audio. */
    public MediaPlayer mediaPlayer;

    /** The PCM audio track used by {@link #playCached(byte[], int)}. */
    public AudioTrack audioTrack;

    /** Main-thread handler used to schedule PCM release callbacks. */
    public final Handler handler;

    /** Pending task that releases PCM resources after playback duration elapses. */
    public Runnable stopTask;

    /** Singleton instance. Guarded by {@code AudioPlayer.class}. */
    public static volatile AudioPlayer instance;

    /** True while a PCM or cached-PCM buffer is currently being played. */
    public boolean busy;

    /** Hash code of the last buffer passed to {@link #playCached(byte[], int)}; used to skip duplicate playback. */
    public int lastHash;

    /**
     * The volume is read once here; later system volume changes are not picked up.
     */
    public AudioPlayer(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Estimates the duration of a PCM buffer in milliseconds.
     * Assumes 16-bit mono PCM ({@code sampleRate * 2 bytes/sec}).
     *
     * @param samples    the PCM sample buffer
     * @param sampleRate sampling rate in Hz
     */
    public static long durationMs(byte[] samples, int sampleRate) {
        // Example: 32000 bytes at 16000 Hz gives 32000 / 32000 = 1.0 s, so 1000 ms.
        float seconds = samples.length / (sampleRate * 2.0F);
        return (long)(seconds * 1000.0F);
    }

    /**
     * Returns the process-wide {@code AudioPlayer}, creating it on first use.
     * Double-checked locking on {@code AudioPlayer.class} guards lazy init.
     */
    public static AudioPlayer getInstance(Context context) {
        // The field is volatile, so the unlocked first check sees a fully built instance.
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer(context);
                }
            }
        }

        return instance;
    }

    /**
     * Writes the given bytes to a temporary {@code mp3} file in the app cache directory
     * and returns a readable {@link FileDescriptor} suitable for {@link MediaPlayer#setDataSource(FileDescriptor)}.
     */
    public FileDescriptor writeTempFile(Context context, byte[] data) throws IOException {
        // The suffix has no dot, so names end in "mp3" rather than ".mp3".
        File tmp = File.createTempFile("temp", "mp3", context.getCacheDir());
        tmp.deleteOnExit();
        BufferedOutputStream mOutputStream = new BufferedOutputStream(new FileOutputStream(tmp));
        mOutputStream.write(data);
        mOutputStream.close();
        // The input stream stays open, since closing it would invalidate the returned descriptor.
        FileInputStream mInputStream = new FileInputStream(tmp);
        return mInputStream.getFD();
    }

    /**
     * Plays encoded audio (the kind {@link MediaPlayer} can handle). The source may be
     * a {@code FileDescriptor}, a {@code Uri}, or anything else that
     * {@link MediaPlayer#setDataSource(String)} can parse.
     *
     * <p>Playback is ignored if {@code dataSource} is null or if something is already playing.
     * The supplied completion listener is chained: internally this method releases the
     * {@code MediaPlayer}, then invokes {@code listener} if provided.</p>
     */
    public void play(Context context, Object dataSource, MediaPlayer.OnCompletionListener listener) throws Exception {
        if (dataSource == null) {
            return;
        }

        // A previous player that is still playing makes this call do nothing.
        if (this.mediaPlayer != null) {
            try {
                if (this.mediaPlayer.isPlaying()) {
                    return;
                }
                // An IllegalStateException here is logged and a new player is created anyway.
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        this.mediaPlayer = new MediaPlayer();
        if (this.mediaPlayer != null) {
            // Volume is set with the raw stream volume value as both channel levels.
            this.mediaPlayer.setVolume(this.volume, this.volume);

            if (dataSource instanceof FileDescriptor) {
                this.mediaPlayer.setDataSource((FileDescriptor)dataSource);
            }
            else if (dataSource instanceof Uri) {
                this.mediaPlayer.setDataSource(context, (Uri)dataSource);
            }
            else {
                this.mediaPlayer.setDataSource(dataSource.toString());
            }

            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            this.mediaPlayer.setOnCompletionListener(new ChainedCompletionListener(this, listener));
            this.mediaPlayer.setOnErrorListener(new ChainedErrorListener(this, listener));
            // Blocking prepare; start is expected to happen in the prepared listener.
            this.mediaPlayer.prepare();
        }
    }

    /** Stops and releases {@code mp}, swallowing {@link IllegalStateException}. */
    public final void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            try {
                mp.stop();
                mp.release();
            }
            catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Returns true if a media player is currently playing encoded audio.
     * Does not check the PCM path.
     */
    public boolean isPlaying() {
        boolean playing;

        try {
            playing = this.mediaPlayer != null && this.mediaPlayer.isPlaying();
        }
        catch (Exception e) {
            playing = false;
        }

        return playing;
    }

    /**
     * Stops and releases the current encoded-audio player, holding the lock on
     * {@code AudioPlayer.class} while doing so.
     */
    public void stop() {
        // A player that is not playing is left in place and not released.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            synchronized (AudioPlayer.class) {
                releasePlayer(this.mediaPlayer);
                this.mediaPlayer = null;
            }
        }
    }

    /**
     * Plays raw PCM (16-bit, mono) samples via {@link AudioTrack}.
     *
     * <p>The {@code AudioTrack} is released automatically after the estimated duration of
     * the buffer elapses. Calls while {@link #busy} is true are silently ignored.</p>
     */
    public void playPcm(byte[] samples, int sampleRate) {
        synchronized (this) {
            // Null samples or a playing buffer make this call a no-op.
            if (samples == null || busy) {
                return;
            }

            busy = true;
            final AudioTrack track;
            // Duration sets when the release task runs; the track is released then.
            final long duration = durationMs(samples, sampleRate);

            track = new AudioTrack(AudioManager.STREAM_MUSIC,
                                   sampleRate,
                                   AudioFormat.CHANNEL_OUT_MONO,
                                   AudioFormat.ENCODING_PCM_16BIT,
                                   samples.length, AudioTrack.MODE_STATIC);

            track.setStereoVolume(1.0F, 1.0F);
            track.write(samples, 0, samples.length);
            track.play();
            // A new main-thread handler is used, so this release cannot be cancelled by
            // playCached.
            new Handler(Looper.getMainLooper()).postDelayed(new AudioTrackReleaseTask(this, track), duration);
        }
    }

    /**
     * Variant of {@link #playPcm(byte[], int)} that replaces the buffer currently playing.
     *
     * <p>A call with a buffer identical (by {@link Arrays#hashCode(byte[])}) to the one still
     * playing is ignored. When a different buffer arrives mid-playback, the current track is
     * stopped and its release task is cancelled and run immediately so resources free up
     * before the new buffer starts.</p>
     *
     * @param samples    the PCM sample buffer
     * @param sampleRate sampling rate in Hz
     */
    public void playCached(byte[] samples, int sampleRate) {
        synchronized (this) {
            final long duration;
            // Arrays.hashCode of null is 0, which is why a stored hash of 0 never counts as a
            // repeat.
            int hash = Arrays.hashCode(samples);
            if (samples != null) {
                // busy may have been set by playPcm, leaving audioTrack and stopTask null here.
                if (this.busy) {
                    if (this.audioTrack == null || this.stopTask == null) {
                        return;
                    }
                    if (this.lastHash == 0 || hash != this.lastHash) {
                        this.audioTrack.stop();
                        this.handler.removeCallbacks(this.stopTask);
                        // Runs the release now after removing the delayed copy, so the old track
                        // is freed exactly once.
                        this.stopTask.run();
                    }
                    else {
                        return;
                    }
                }

                this.busy = true;
                // Stored before playback so a second call with the same bytes is dropped while
                // this one plays.
                this.lastHash = hash;
                duration = durationMs(samples, sampleRate);
                this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                                 sampleRate,
                                                 AudioFormat.CHANNEL_OUT_MONO,
                                                AudioFormat.ENCODING_PCM_16BIT,
                                                samples.length, AudioTrack.MODE_STATIC);

                this.audioTrack.setStereoVolume(1.0F, 1.0F);
                this.audioTrack.write(samples, 0, samples.length);
                this.audioTrack.play();
                // The release task reads audioTrack when it runs, so it always frees the latest
                // track.
                this.stopTask = new PlayerReleaseTask(AudioPlayer.this);
                this.handler.postDelayed(this.stopTask, duration);
            }
        }
    }
}
