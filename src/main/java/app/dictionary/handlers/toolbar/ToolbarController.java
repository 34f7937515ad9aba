package app.dictionary.handlers.toolbar;

import android.view.Menu;
import android.view.MenuItem;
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
    /** The handheld screen's bottom bar; null elsewhere. */
    public BaseToolbar optionsBar;
    public ToolbarPanel panel;
    public final WordActions wordActions = new WordActions();
    public ArticleData currentArticle;
    public View.OnClickListener clickListener;

    public ToolbarController(ToolbarOwner owner) {
        this.owner = owner;
    }

    /** The title bar of an article view (its "title" text). */
    public ArticleToolbar createArticleToolbar(View view, WebView webView, View.OnClickListener listener) {
        // A null view gives a bar with a null view and title, whose methods then do nothing.
        View bar = view != null ? view.findViewById(R.id.title) : null;
        // A title view that is not a TextView still becomes the bar's view, but without a title.
        return new ArticleToolbar(bar, bar instanceof TextView ? (TextView) bar : null);
    }

    public void setArticleToolbar(ArticleToolbar toolbar) {
        this.articleToolbar = toolbar;
    }

    public void setTitle(CharSequence text) {
        // With no bar set yet, the title is dropped rather than kept for later.
        if (articleToolbar != null) {
            articleToolbar.setTitle(text);
        }
    }

    /** The menu is made again: the bars show again (the drawer had hidden them). */
    public void prepareMenu(Menu menu) {
        // The menu's items are not touched; only the bars' visibility is reset.
        refresh();
    }

    /** Shows the bars again after the page changed. */
    public void refresh() {
        // Only the article bar is shown again; optionsBar and panel keep their state.
        if (articleToolbar != null) {
            articleToolbar.setVisibility(View.VISIBLE);
        }
    }

    /** A bar shows while it has a star or a title to show. */
    public void showBar(BaseToolbar bar, boolean showStar, boolean showTitle) {
        if (bar != null) {
            // GONE when there is neither a star nor a title, so the empty bar takes no space.
            bar.setVisibility(showStar || showTitle ? View.VISIBLE : View.GONE);
        }
    }

    /** A bar's buttons take taps unless the article allows no actions. */
    public void enableActions(BaseToolbar bar, boolean noActions, boolean showStar, boolean showTitle) {
        if (bar != null) {
            for (View button : bar.getButtons()) {
                // Every button of the bar gets the same state.
                button.setEnabled(!noActions);
            }
        }
    }

    public void showMenuItem(MenuItem item, boolean visible) {
        // An item missing from this menu arrives as null and is skipped.
        if (item != null) {
            item.setVisible(visible);
        }
    }
}
