/*
 * Returns, as a Callable, the text of the word the article screen shows, to go with a page's text.
 */
package app.dictionary.handlers;

import com.evrivo.core.WordItem;
import com.torvibex.dictionary.TranslationFragment;

import java.util.concurrent.Callable;

/**
 * What goes with an article page's text: the headword of the article.
 */
public class TranslationExtraTask implements Callable<String> {
    public final ArticleBridge bridge;
    public final String html;

    public TranslationExtraTask(ArticleBridge bridge, String html) {
        this.bridge = bridge;
        this.html = html;
    }

    @Override
    public String call() {
        // The word held by the web bridge takes precedence.
        WordItem item = bridge.fragment.getWebBridge().currentWord;
        if (item != null) {
            return item.getText();
        }
        // Otherwise the fragment's current word is used, and the result is null when there is
        // neither.
        return TranslationFragment.getCurrentWord(bridge.fragment) != null
                ? TranslationFragment.getCurrentWord(bridge.fragment).getText() : null;
    }
}
