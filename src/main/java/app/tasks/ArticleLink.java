package app.tasks;

/**
 * A link of an article: its text and the entry it leads to (list and global index).
 */
public class ArticleLink {
    public final String text;
    public final int listIndex;
    public final int wordIndex;

    public ArticleLink(String text, int listIndex, int wordIndex) {
        this.text = text;
        this.listIndex = listIndex;
        this.wordIndex = wordIndex;
    }

    // Members Part 7 uses.

    /** The text the link was written with, shown as the target's label; null for none. */
    public String label;
}
