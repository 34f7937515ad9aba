/*
 * Opens the translation for one WordItem: it prepares the content manager, selects the item's word
 * list, then translates either the index from its search result or the item's own index with its
 * catalog path restored.
 */
package app.dictionary.core;

import app.tasks.LookupCallback;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.LinkedList;

public class WordLookupTask implements Runnable {
    public final WordSearchController engine;
    public final WordItem input;
    public final Dictionary dictionary;
    public final LookupCallback callback;

    public WordLookupTask(WordSearchController engine, WordItem input, Dictionary dictionary, LookupCallback callback) {
        this.engine = engine;
        this.input = input;
        this.dictionary = dictionary;
        this.callback = callback;
    }

    @Override
    public void run() {
        int wordIndex;
        SearchResult lookupResult = this.input.getSearchResult();
        this.engine.contentManager.prepare(this.dictionary, this.input);
        this.dictionary.selectWordlist(this.input.getListIndex());
        this.dictionary.resetWordSelection();
        // The result index is used only if the item isn't loaded, a result exists, its index isn't
        // -1 and done is false; index 42 translates 42, while -1 falls back to getIndex.
        if (this.input.isLoaded() || lookupResult == null || (wordIndex = lookupResult.index) == -1 || lookupResult.done) {
            wordIndex = this.input.getIndex();
            LinkedList<Integer> path = this.dictionary.getPathsByGlobalIndex(this.input.getGlobalIndex());
            // The last path entry is left out of the catalogs, so a one-entry path changes
            // nothing.
            if (path.size() > 1) {
                this.dictionary.setCatalogs(path.subList(0, path.size() - 1));
            }
        }
        try {
            this.dictionary.translateWord(wordIndex);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failed translation is logged and ends the callback's loading state.
            this.callback.loading = false;
        }
    }
}
