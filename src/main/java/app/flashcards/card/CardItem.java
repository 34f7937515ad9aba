package app.flashcards.card;

import app.flashcards.model.ArticleInfo;
import app.flashcards.model.CardData;

/**
 * A flash card of the cards screen: its entries, and the HTML of its sides once FlashcardLoader
 * has rendered them.
 */
public class CardItem {
    /** How far the card's sides are loaded. FlashcardLoaderThread switches on the ordinals. */
    public enum State {
        NEW,
        LOADING_FRONT_SIDE_HTML,
        LOADING_BACK_SIDE_HTML,
        COMPLETE
    }

    public enum Side {
        FRONT,
        BACK
    }

    /** Shows a side of a card; set on a card while the screen waits for that side's HTML. */
    public interface Renderer {
        void render(String html, Side side, CardItem card, boolean animate);
    }

    /** The headword the card was made from. */
    public final String word;
    public final CardData data;
    public final ArticleInfo article;
    /**
     * Every card starts NEW, with neither side loaded.
     */
    public State state = State.NEW;
    /** The front side's HTML, then the back side's. */
    public String html;
    /**
     * Null until the back side is loaded; ShowFrontSideTask sets it as the card turns COMPLETE.
     */
    public String backHtml;
    /**
     * The waiting renderer; ShowFrontSideTask calls it once and clears it.
     */
    public Renderer renderer;

    public CardItem(String word, CardData data, ArticleInfo article) {
        this.word = word;
        this.data = data;
        this.article = article;
    }
}
