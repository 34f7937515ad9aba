package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;

/**
 * Once the settings are read, the article screen applies them.
 */
public class SettingsReadyCallback implements Runnable {
    public final TranslationFragment fragment;

    public SettingsReadyCallback(TranslationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Only the styles are applied here; the article does not load again.
        fragment.applyStyles();
    }
}
