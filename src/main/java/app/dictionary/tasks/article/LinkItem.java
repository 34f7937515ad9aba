package app.dictionary.tasks.article;

/**
 * A link element of an article: type 0 leads to another entry (a cross-reference), type 1 is plain
 * marked text.
 */
public class LinkItem extends ArticleItem {
    /**
     * Stored as given; the constructor does not check that it is 0 or 1.
     */
    public final int type;
    public final int listIndex;
    public final int wordIndex;

    public LinkItem(String code, String text, int type, int listIndex, int wordIndex) {
        super(code, text);
        this.type = type;
        this.listIndex = listIndex;
        this.wordIndex = wordIndex;
    }
}
