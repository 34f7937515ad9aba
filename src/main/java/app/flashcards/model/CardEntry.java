package app.flashcards.model;

/**
 * One side's entry of a flash card: a word list and the global index of the entry in it.
 */
public class CardEntry {
    public final int wordlistIndex;
    public final int itemIndex;

    public CardEntry(int wordlistIndex, int itemIndex) {
        this.wordlistIndex = wordlistIndex;
        this.itemIndex = itemIndex;
    }

    /** No entry: the side is not read from the dictionary. */
    public static boolean isBlank(CardEntry entry) {
        // Null, or either index negative, counts as blank: e.g. (-1, 5) and (2, -1) are both
        // blank.
        return entry == null || entry.wordlistIndex < 0 || entry.itemIndex < 0;
    }
}
