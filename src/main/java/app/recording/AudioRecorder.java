/*
 * Records microphone audio into one .m4a file per id, kept in a record_cache folder under the app
 * cache, and plays files back through the shared AudioPlayer. startRecord first tries 44.1 kHz
 * mono AAC in MPEG-4. If that throws, it stops, clears the cache and retries once with the default
 * format and encoder. Each start posts a 30-second timeout on the handler; the timeout reports the
 * stop through the callback's listener and then stops recording. The recorder field is the shared
 * state: startRecording sets it and stopRecording releases and clears it.
 */
package app.recording;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.dictionary.core.AudioPlayer;
import app.dictionary.tasks.DictionaryHolder;

import app.util.StringUtil;

import com.torvibex.dictionary.LaunchApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioRecorder {
    /**
     * While this is set, startRecording returns false and leaves it untouched.
     */
    public MediaRecorder recorder = null;
    public AudioPlayer playerHelper = null;
    /**
     * Built without a Looper argument, so the constructing thread must have a Looper.
     */
    public final Handler handler = new Handler();
    /**
     * The last posted timeout, kept so it can be removed.
     */
    public RecordTimeout stopTimer;
    /**
     * Used only by the retry in startRecord; sample rate, bit rate and channels stay unset.
     */
    public final RecordSettings defaultSettings = new RecordSettings(MediaRecorder.OutputFormat.DEFAULT,
            MediaRecorder.AudioEncoder.DEFAULT);
    public final RecordCallback callback;
    public final File cacheDir;

    public AudioRecorder(RecordCallback callback) {
        this.callback = callback;
        // The result of mkdirs is ignored; a folder that already exists is fine.
        cacheDir = new File(LaunchApplication.instance.getCacheDir().getAbsolutePath() + "/record_cache");
        cacheDir.mkdirs();
        playerHelper = AudioPlayer.getInstance(LaunchApplication.instance);
    }

    public final File recordFile(String id) {
        // The same id always gives the same path, which both recording and playback use.
        return new File(cacheDir, StringUtil.concat(id, ".m4a"));
    }

    public final void clearCache() {
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public final boolean startRecording(String id, RecordSettings settings) throws IOException {
        // Only one recording can run at a time.
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Optional values are set only when given; otherwise the recorder's defaults apply.
            if (settings.sampleRate != null) {
                recorder.setAudioSamplingRate(settings.sampleRate);
            }
            if (settings.bitRate != null) {
                recorder.setAudioEncodingBitRate(settings.bitRate);
            }
            if (settings.channels != null) {
                recorder.setAudioChannels(settings.channels);
            }
            // MediaRecorder needs the source, then the format, then the encoder and file, then
            // prepare and start. Calls out of this order throw.
            recorder.setOutputFormat(settings.outputFormat);
            recorder.setAudioEncoder(settings.audioEncoder);
            recorder.setOutputFile(recordFile(id).getAbsolutePath());
            recorder.setOnErrorListener(new RecordErrorListener(this));
            recorder.prepare();
            recorder.start();
            // Any earlier timeout is removed before the new one is posted.
            cancelStopTimer();
            // Recording stops by itself after 30 seconds
            handler.postDelayed(stopTimer = new RecordTimeout(id), 30 * 1000);
            return true;
        }
        return false;
    }

    public final void cancelStopTimer() {
        if (stopTimer != null) {
            handler.removeCallbacks(stopTimer);
        }
    }

    public boolean playRecord(String id) {
        try {
            // No new playback starts while the player is busy.
            if (playerHelper.isPlaying()) {
                return false;
            } else {
                FileDescriptor fileDescriptor;
                try {
                    // A missing file leaves the descriptor null, and null is still passed to the
                    // player. Any exception from the player is caught below and gives false.
                    fileDescriptor = ParcelFileDescriptor.open(recordFile(id), ParcelFileDescriptor.MODE_READ_ONLY)
                            .getFileDescriptor();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fileDescriptor = null;
                }
                playerHelper.play(LaunchApplication.instance, fileDescriptor, new RecordCompletionListener(this, id));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void stopPlayback() {
        try {
            playerHelper.stop();
        } catch (IllegalStateException e) {
            Log.w("shdd", "MediaPlayer IllegalStateException: " + e);
        }
    }

    public boolean startRecord(String id) {
        try {
            // 44100 Hz sample rate, 96000 bit/s bit rate, one channel.
            RecordSettings settings = new RecordSettings(44100, 96000, 1,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC);
            return startRecording(id, settings);
        } catch (Exception e) {
            Log.e("shdd", hashCode() + "| startRecordMedia() catch section [1]" + "id = [" + id + "]");
            e.printStackTrace();
            // Retry once with the default recorder settings
            try {
                // The failed recorder is released before the retry. clearCache deletes every
                // cached recording, not just this id.
                stopRecording();
                cancelStopTimer();
                clearCache();
                return startRecording(id, defaultSettings);
            } catch (Exception e2) {
                Log.e("shdd", hashCode() + "| startRecordMedia() catch section [2]" + "id = [" + id + "]");
                e2.printStackTrace();
            }
        }
        return false;
    }

    public void stopRecording() {
        synchronized (this) {
            try {
                if (recorder == null) {
                    return;
                }
            } catch (final IllegalStateException e) {
                e.printStackTrace();
                recorder = null;
                return;
            }

            try {
                // stop throws a RuntimeException when no valid audio was captured; it is ignored
                // so that release still runs.
                recorder.stop();
            } catch (RuntimeException e) {
            }
            try {
                // Clearing the field after release lets a later startRecording create a new
                // recorder.
                recorder.release();
                recorder = null;
                cancelStopTimer();
            } catch (final IllegalStateException e) {
                e.printStackTrace();
                recorder = null;
            }
        }
    }

    /**
     * A null Integer field keeps the recorder's default for that value.
     */
    static class RecordSettings {
        public final Integer sampleRate;
        public final Integer bitRate;
        public final Integer channels;
        public final int outputFormat;
        public final int audioEncoder;

        public RecordSettings(int outputFormat, int audioEncoder) {
            sampleRate = null;
            bitRate = null;
            channels = null;
            this.outputFormat = outputFormat;
            this.audioEncoder = audioEncoder;
        }

        public RecordSettings(Integer sampleRate, Integer bitRate, Integer channels, int outputFormat, int audioEncoder) {
            this.sampleRate = sampleRate;
            this.bitRate = bitRate;
            this.channels = channels;
            this.outputFormat = outputFormat;
            this.audioEncoder = audioEncoder;
        }
    }

    public interface RecordCallback {
    }

    /**
     * Runs on the handler's thread 30 seconds after a start. The callback must be a
     * DictionaryHolder, or the cast throws.
     */
    private class RecordTimeout implements Runnable {
        public final String recordId;

        public RecordTimeout(String id) {
            this.recordId = id;
        }

        @Override
        public void run() {
            String lastId = recordId;
            if (callback != null) {
                ((DictionaryHolder) callback).listener.onRecordStop(lastId);
            }
            stopRecording();
        }
    }
}
