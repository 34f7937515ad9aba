/*
 * Reports the end of a recording's playback to the recorder's callback listener as onPlaybackStop
 * with the record id. It does nothing when no callback is set, and the callback must be a
 * DictionaryHolder.
 */
package app.recording;

import android.media.MediaPlayer;

import app.dictionary.tasks.DictionaryHolder;

public class RecordCompletionListener implements MediaPlayer.OnCompletionListener {

    public final AudioRecorder recorder;
    public final String recordId;

    public RecordCompletionListener(AudioRecorder recorder, String recordId) {
        this.recorder = recorder;
        this.recordId = recordId;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioRecorder.RecordCallback callback = recorder.callback;
        if (callback != null) {
            ((DictionaryHolder) callback).listener.onPlaybackStop(recordId);
        }
    }
}
