package app.dictionary.tasks;

import app.recording.AudioRecorder;

/**
 * The screen's side of an AudioRecorder: its listener hears when a recording stopped by itself
 * and when the replay of a recording ended.
 */
public class DictionaryHolder implements AudioRecorder.RecordCallback {
    /** What a screen that records is told, with the id of the recording. */
    public interface Listener {
        /**
         * The same recording id is passed to both callbacks.
         */
        void onRecordStop(String id);

        void onPlaybackStop(String id);
    }

    public final Listener listener;

    public DictionaryHolder(Listener listener) {
        // The listener is fixed at construction and cannot be swapped later.
        this.listener = listener;
    }
}
