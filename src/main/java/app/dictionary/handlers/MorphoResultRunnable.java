package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationMorphoFragment;

/**
 * Shows the word-forms page on the main thread, unless the screen is going away.
 */
public class MorphoResultRunnable implements Runnable {
    public final MorphoResultCallback owner;
    public final String html;

    public MorphoResultRunnable(MorphoResultCallback owner, String html) {
        this.owner = owner;
        this.html = html;
    }

    @Override
    public void run() {
        TranslationMorphoFragment fragment = owner.fragment;
        // A null view means the screen is going away, so the page is dropped.
        if (fragment.getView() == null) {
            return;
        }
        // The page is given no load callback.
        TranslationMorphoFragment.getController(fragment).onContentLoaded(html, null);
    }
}
