package app.dictionary.search;

import android.content.Context;

import app.dictionary.core.list.WordListAdapter;

import com.evrivo.core.Dictionary;

/**
 * The rows of the "did you mean" screen's word list.
 */
public class SearchListAdapter extends WordListAdapter {
    public final SearchFragment fragment;

    public SearchListAdapter(SearchFragment fragment, Context context, Dictionary dictionary, int listIndex, int count) {
        super(context, dictionary, listIndex, count, WordListAdapter.typeOf(dictionary, false));
        this.fragment = fragment;
    }
}
