package app.dictionary.common.ui;

import android.widget.TextView;

import app.dictionary.ui.AppSettings;
import app.purchase.ArticleSettings;

/** Gives a text the edition's typeface for words (as the list rows have). */
public final class TypefaceUtils {

    /**
     * Applies the WORD_ITEM typeface of the current article style to the view.
     */
    public static void apply(TextView view) {
        AppSettings.getInstance().getArticleStyle().applyTypeface(ArticleSettings.ArticleSetting.WORD_ITEM, view);
    }
}
