package app.flashcards.model;

/**
 * The entries a flash card is made of: its front entry (blank when the front is the back entry's
 * headword) and its back entry.
 */
public class CardData {
    /**
     * May be blank (see CardEntry.isBlank); the front then shows the back entry's headword.
     */
    public final CardEntry front;
    public final CardEntry back;

    public CardData(CardEntry front, CardEntry back) {
        this.front = front;
        this.back = back;
    }
}
