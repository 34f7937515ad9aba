package app.flashcards.model;

/**
 * How a flash card comes from its article.
 */
public class ArticleInfo {
    /**
     * Each kind fixes which entries make up a card's front and back.
     */
    public enum Kind {
        /** One card per entry: the front is the headword, the back the entry's article. */
        ONE_CARD_FOR_ARTICLE,
        /** Several cards per article: the front is the front entry, the back both entries. */
        MANY_CARDS_FOR_ARTICLE
    }

    public final Kind kind;

    public ArticleInfo(Kind kind) {
        this.kind = kind;
    }
}
