package app.dictionary.handlers;

import com.evrivo.core.WordItem;
import com.torvibex.dictionary.TranslationFragment;

/**
 * Runs a while after a word began loading: if the fragment still waits for that word (it is the
 * newest in the word view's tag and no article came), its title shows meanwhile.
 */
public class ShowWordDelayedTask implements Runnable {
    public final ArticleBridge bridge;

    public ShowWordDelayedTask(ArticleBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        TranslationFragment fragment = bridge.fragment;
        // Once the fragment is destroyed, nothing is loaded.
        if (TranslationFragment.isDestroyedFlag(fragment)) {
            return;
        }
        Object tag = fragment.wordView.getTag();
        // A null or non-word tag fails instanceof. Once an article has arrived, the title is no
        // longer needed.
        if (tag instanceof WordItem && !fragment.hasArticle) {
            TranslationFragment.loadWordContent(fragment, (WordItem) tag);
        }
    }
}
