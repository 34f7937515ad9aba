package app.search;

import com.evrivo.core.WordItem;

/**
 * Takes the items of a list one by one.
 */
public interface WordConsumer {
    /**
     * Called once for each item.
     */
    void accept(WordItem word);
}
