/*
 * A full-text word adapter for the search fragment's list, built over one list of a dictionary.
 */
package app.dictionary.search;

import android.content.Context;

import app.dictionary.core.list.FulltextWordAdapter;
import app.dictionary.core.list.WordListAdapter;

import com.evrivo.core.Dictionary;

/**
 * The rows of the "did you mean" screen's word list.
 */
public class SearchListAdapter extends FulltextWordAdapter {
    public final SearchFragment fragment;

    public SearchListAdapter(SearchFragment fragment, Context context, Dictionary dictionary, int listIndex, int count,
                             boolean patternSearch) {
        // The row type is chosen by WordListAdapter.typeOf from the dictionary and the
        // patternSearch flag. The last argument is passed as null.
        super(context, dictionary, listIndex, count, WordListAdapter.typeOf(dictionary, patternSearch), null);
        this.fragment = fragment;
    }
}
