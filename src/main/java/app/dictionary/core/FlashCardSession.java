package app.dictionary.core;

import app.catalog.Product2;

import com.evrivo.core.Dictionary;

/**
 * The flash cards of a product, over the dictionary set's flash-card dictionary. NONE stands for
 * no flash cards (a demo, or a dictionary that is not available offline).
 */
public class FlashCardSession {
    /**
     * Both fields are null, so isAvailable is false for it.
     */
    public static final FlashCardSession NONE = new FlashCardSession(null, null);

    public final Product2 product;
    public final Dictionary dictionary;

    public FlashCardSession(Product2 product, Dictionary dictionary) {
        this.product = product;
        this.dictionary = dictionary;
    }

    public boolean isAvailable() {
        // False when the dictionary, its wordlist manager or the manager's flash cards are
        // missing.
        return dictionary != null && dictionary.getWordlistManager() != null && dictionary.getWordlistManager().hasFlashCards();
    }
}
