package app.tasks;

import com.evrivo.core.WordItem;

/**
 * A link of an article or of a list: what kind it is, the list it leads into (dictionaryId, a word
 * list index) and the entry there (wordIndex, its global index), with an anchor inside the article.
 * A link may carry the catalog path of its target (path, local indexes joined by '/'), a text to
 * highlight once the article is open, and the item it was made from.
 */
public class ArticleLink {
    public final LinkType type;
    public final int dictionaryId;
    public final int wordIndex;
    public final String anchor;
    public String path;
    public String text;
    public WordItem item;

    public ArticleLink(LinkType type, int dictionaryId, int wordIndex, String anchor) {
        this.type = type;
        this.dictionaryId = dictionaryId;
        this.wordIndex = wordIndex;
        this.anchor = anchor;
    }
}
