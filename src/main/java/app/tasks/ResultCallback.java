package app.tasks;

import com.evrivo.core.WordItem;

/**
 * Told what a lookup of a word selected in an article found.
 */
public interface ResultCallback {
    void onResult(WordItem item);
}
