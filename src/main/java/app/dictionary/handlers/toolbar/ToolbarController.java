package app.dictionary.handlers.toolbar;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.evrivo.widget.WebView;
import com.oup.elt.collocations.R;

import app.dictionary.tasks.ArticleData;

/**
 * Keeps the article screen's title bar: the word of the shown article.
 */
public class ToolbarController {
    public final ToolbarOwner owner;
    public ArticleToolbar articleToolbar;
    public ArticleData currentArticle;
    public View.OnClickListener clickListener;

    public ToolbarController(ToolbarOwner owner) {
        this.owner = owner;
    }

    /** The title bar of an article view (its "title" text). */
    public ArticleToolbar createArticleToolbar(View view, WebView webView, View.OnClickListener listener) {
        View bar = view != null ? view.findViewById(R.id.title) : null;
        return new ArticleToolbar(bar, bar instanceof TextView ? (TextView) bar : null);
    }

    public void setArticleToolbar(ArticleToolbar toolbar) {
        this.articleToolbar = toolbar;
    }

    public void setTitle(CharSequence text) {
        if (articleToolbar != null) {
            articleToolbar.setTitle(text);
        }
    }

    /** The menu is made again: the bars show again (the drawer had hidden them). */
    public void prepareMenu(Menu menu) {
        refresh();
    }

    /** Shows the bars again after the page changed. */
    public void refresh() {
        if (articleToolbar != null) {
            articleToolbar.setVisibility(View.VISIBLE);
        }
    }
}
