package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;

import java.util.concurrent.Callable;

/**
 * The plain text of an article page, as it is shared or mailed.
 */
public class TranslationTextTask implements Callable<String> {
    public final ArticleBridge bridge;
    public final String html;

    public TranslationTextTask(ArticleBridge bridge, String html) {
        this.bridge = bridge;
        this.html = html;
    }

    @Override
    public String call() {
        // The text comes from the HTML given at construction, not from the page as it is now.
        return TranslationFragment.htmlToText(html);
    }
}
