package app.dictionary.core.history;

/**
 * A stored history entry: the list and global index the word had, and the word.
 */
public class HistoryRecord {
    /**
     * Boxed, so the list index may be null where none was stored.
     */
    public final Integer listIndex;
    public final int globalIndex;
    public final String word;
    public final boolean fromAdditionalList;

    public HistoryRecord(Integer listIndex, int globalIndex, String word, boolean fromAdditionalList) {
        this.listIndex = listIndex;
        this.globalIndex = globalIndex;
        this.word = word;
        this.fromAdditionalList = fromAdditionalList;
    }
}
