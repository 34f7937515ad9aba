package app.dictionary.tasks;

import android.app.Activity;

import app.tasks.LookupCallback;

import com.evrivo.core.WordItem;

/**
 * What the controller needs of a screen that shows articles: the item being loaded, the article
 * once rendered, and a text for a word that has no entry.
 */
public abstract class ResultView extends LookupCallback {
    public final Activity activity;
    /**
     * Not set here; it is the item whose article showArticle renders.
     */
    public WordItem currentItem;

    public ResultView(Activity activity) {
        // The activity is kept for the view's whole life; showArticle is expected on its main
        // thread.
        this.activity = activity;
    }

    /** Whether the screen keeps the articles it showed. */
    public abstract boolean isCached();

    /** An item whose article is being loaded. */
    public abstract void showItem(WordItem item);

    /** A word of list listId with no entry to show. */
    public abstract void showText(int listId, String word);

    /** The rendered article of currentItem, on the main thread. */
    public abstract void showArticle(String html, ArticleData data);
}
