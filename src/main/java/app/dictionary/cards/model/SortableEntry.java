package app.dictionary.cards.model;

/**
 * A flash card: the entry of its front (list and word index) and of its back. Cards sort by the
 * front entry's position.
 */
public class SortableEntry {
    public int frontListIndex;
    public int frontWordIndex;
    public int backListIndex;
    public int backWordIndex;
    public int sortKey;

    public SortableEntry(int frontListIndex, int frontWordIndex, int backListIndex, int backWordIndex) {
        this.frontListIndex = frontListIndex;
        this.frontWordIndex = frontWordIndex;
        this.backListIndex = backListIndex;
        this.backWordIndex = backWordIndex;
        // Cards sort by the front word index alone, so cards from different lists with equal
        // indexes tie.
        this.sortKey = frontWordIndex;
    }
}
