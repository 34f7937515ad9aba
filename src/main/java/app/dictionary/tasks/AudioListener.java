package app.dictionary.tasks;

import app.dictionary.core.WordSearchController;

/**
 * Takes the next sound the engine sends instead of it being played.
 */
public interface AudioListener extends WordSearchController.Listener {
    /**
     * Receives the raw sound bytes with the frequency and mode the engine sent.
     */
    void onAudioData(byte[] data, int frequency, int mode);
}
