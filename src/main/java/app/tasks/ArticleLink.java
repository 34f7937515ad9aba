package app.tasks;

import com.evrivo.core.WordItem;

/**
 * A link of an article or of a list: what kind it is, the list it leads into and the entry there
 * (its global index), with the text it was written with and the label its target shows (an
 * anchor inside the article). A link may carry the catalog path of its target (path, local indexes
 * joined by '/') and the item it was made from.
 */
public class ArticleLink {
    public final LinkType type;
    public final int listIndex;
    /**
     * wordIndex is a global index in list listIndex, not an index at a catalog level.
     */
    public final int wordIndex;
    /** The text the link was written with (highlighted in its target); null for none. */
    public String text;
    /** The text the link was written with, shown as the target's label; null for none. */
    public String label;
    public String path;
    public WordItem item;

    /**
     * text, path and item stay null until set.
     */
    public ArticleLink(LinkType type, int listIndex, int wordIndex, String label) {
        this.type = type;
        this.listIndex = listIndex;
        this.wordIndex = wordIndex;
        this.label = label;
    }

    /** A link to an article, written with text. */
    public ArticleLink(String text, int listIndex, int wordIndex) {
        this(LinkType.ARTICLE, listIndex, wordIndex, null);
        this.text = text;
    }
}
