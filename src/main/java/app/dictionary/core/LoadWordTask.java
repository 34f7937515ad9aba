package app.dictionary.core;

import com.evrivo.core.Dictionary;

/**
 * Runs on the controller's loader thread: plays the sound of an entry of the dictionary's current
 * list; the engine sends the sound to the controller's handler.
 */
public class LoadWordTask implements Runnable {
    public final WordSearchController controller;
    public final Dictionary dictionary;
    /** A Speex buffer to hand the engine first; null for none. */
    public final byte[] data;
    public final int wordIndex;
    public final int command;

    public LoadWordTask(WordSearchController controller, Dictionary dictionary, byte[] data, int wordIndex, int command) {
        this.controller = controller;
        this.dictionary = dictionary;
        this.data = data;
        this.wordIndex = wordIndex;
        this.command = command;
    }

    @Override
    public void run() {
        if (dictionary == null) {
            return;
        }
        // The engine lock keeps another thread from moving the dictionary between setting the
        // buffer and starting the search.
        synchronized (dictionary.engine) {
            if (data != null) {
                // The buffer is set before startSearch so the search it starts has it. The whole
                // array is passed.
                dictionary.setSpeexBuffer(data, data.length);
            }
            dictionary.startSearch(wordIndex, command);
        }
    }
}
