package app.dictionary.core.adapter;

import com.evrivo.core.Dictionary;

/**
 * A list adapter over a dictionary; it is told when the dictionary closes.
 */
public interface DictionaryAdapter extends Dictionary.DictionaryListener {
    /**
     * Called when the dictionary closes, to drop the rows read from it.
     */
    void reset();

    void notifyDataSetChanged();
}
