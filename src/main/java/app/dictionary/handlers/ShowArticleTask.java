/*
 * Opens the article named by the first index pair in the list, reading first as the article ID and
 * second as the level. Tablets load it straight into the article controller, while phones wrap it
 * in an ARTICLE link and pass it to the controller's link listener.
 */
package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.Dictionary;

import java.util.List;

import app.tasks.ArticleLink;
import app.tasks.LinkType;
import app.purchase.DialogUtils;

public class ShowArticleTask implements Runnable {

    public final List<Dictionary.IndexPair> items;

    public final TranslationFragment fragment;

    public ShowArticleTask(final TranslationFragment fragment, final List<Dictionary.IndexPair> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        // Expects a non-empty list; only its first pair is read.
        int articleId = items.get(0).first;
        int level = items.get(0).second;
        if (DialogUtils.tabletMode) {
            fragment.getArticleController().loadArticle(null, articleId, level, null);
        } else {
            ArticleLink link = new ArticleLink(LinkType.ARTICLE, articleId, level, null);
            fragment.getArticleController().listener.onLink(link);
        }
    }
}
