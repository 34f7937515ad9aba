package app.dictionary.search;

import app.dictionary.handlers.DictionaryWordsFragment;
import app.tasks.ArticleLink;

import com.evrivo.core.WordItem;

/**
 * An entry opened by a link: the link's text is highlighted in its article.
 */
public class ArticleCallback implements DictionaryWordsFragment.ItemCallback {
    public final DictionaryWordsFragment fragment;
    public final ArticleLink link;

    public ArticleCallback(DictionaryWordsFragment fragment, ArticleLink link) {
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public void onItem(WordItem item) {
        // The item carries the link's text as its label from here on.
        item.setLabel(link.text);
    }
}
