package app.dictionary.handlers.article.panel;

/**
 * The article screen's presenter, once it has one.
 */
public class ArticleHolder {
    /**
     * Created with the holder, so presenter is non-null until someone replaces the public field.
     */
    public ArticlePresenter presenter = new ArticlePresenter();
}
