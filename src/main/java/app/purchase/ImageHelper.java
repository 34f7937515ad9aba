package app.purchase;

import android.view.View;

import app.dictionary.tasks.ArticleData;

/**
 * An edition's image theme of the article views (AppSettings.getImageHelper).
 */
public interface ImageHelper {
    /**
     * The caller says whether the view is an article view.
     */
    void applyToView(boolean article, View view);

    void applyToContent(ArticleData content);
}
