package app.dictionary.tasks;

import com.torvibex.dictionary.TranslationSwipeFragment;

/**
 * The swipe fragment whose article pages a page holder (PurchaseDialogs) keeps.
 */
public class ArticleHelper {
    public final TranslationSwipeFragment fragment;

    public ArticleHelper(TranslationSwipeFragment fragment) {
        // The helper holds the fragment for as long as the helper itself lives.
        this.fragment = fragment;
    }
}
