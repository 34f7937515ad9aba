package app.dictionary.core;

import app.sound.SoundHelper;

/**
 * Plays the sound the online sound server sent, through the controller that asked for it.
 */
public class SoundPlayerCallback implements SoundHelper.Soundable {
    public final WordSearchController controller;

    public SoundPlayerCallback(WordSearchController controller) {
        this.controller = controller;
    }
}
