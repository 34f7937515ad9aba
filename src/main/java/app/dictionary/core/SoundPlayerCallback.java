package app.dictionary.core;

import app.sound.SoundHelper;

/**
 * Plays the sound the online sound server sent, through the controller that asked for it.
 */
public class SoundPlayerCallback implements SoundHelper.Soundable {
    public final WordSearchController dictionarySource;
    public final WordSearchController.WordHandler player;

    public SoundPlayerCallback(WordSearchController controller) {
        this.dictionarySource = controller;
        // The handler is taken once, here; a handler the controller gets later is not seen.
        this.player = controller.handler;
    }
}
