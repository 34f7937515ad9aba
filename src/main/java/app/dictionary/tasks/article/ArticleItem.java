package app.dictionary.tasks.article;

/**
 * One element of a rendered article: its style code, its category (for example "about" for the
 * product's own page) and how it is shown.
 */
public class ArticleItem {
    /**
     * Only code and text are fixed at construction; category and the display flags may be set
     * afterwards.
     */
    public final String code;
    public String category;
    public boolean highlighted;
    /** Shown only in a full article, not in a preview. */
    public boolean expandable;
    public final String text;

    public ArticleItem(String code, String text) {
        this.code = code;
        this.text = text;
    }
}
