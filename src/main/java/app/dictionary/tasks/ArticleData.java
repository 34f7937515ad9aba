package app.dictionary.tasks;

import app.dictionary.tasks.article.ArticleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What an article holds besides its HTML: its elements and headword, and the index of the result
 * list the controller made for the headword (-1 for none).
 */
public class ArticleData {
    /**
     * Final and never null; callers fill the list that getItems returns.
     */
    public final List<ArticleItem> items = new ArrayList<>();
    public String word;
    /**
     * Stays -1 until the controller makes a result list for the headword.
     */
    public int result = -1;

    public List<ArticleItem> getItems() {
        return items;
    }

    public String getWord() {
        return word;
    }
}
