package app.dictionary.core;

import android.content.Context;

import com.evrivo.core.WordItem;

/**
 * The stores of words the controller records into: the history and the recent (favourite) words.
 * The app's storage registers them in WordSearchController.stores; while none are registered the
 * controller records nothing.
 */
public interface WordStores {
    /** Adds a resolved item to the history. */
    void addToHistory(Context context, WordItem item);

    /** Marks the item's row of the recent words as used now; a word with no row adds nothing. */
    void touchRecent(Context context, WordItem item);

    /** Re-finds the stored words in a newly opened dictionary set. */
    void sync(Context context, DictionaryManager dictionaries);

    /** Lets go of the stores' database handles. */
    void release();
}
