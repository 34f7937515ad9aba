package app.dictionary.search;

import android.content.Context;

import app.dictionary.core.list.CustomWordListAdapter;

import com.evrivo.core.Dictionary;

/**
 * A custom list of the "did you mean" screen.
 */
public class SearchCustomListAdapter extends CustomWordListAdapter {
    public final SearchFragment fragment;

    /** The trailing flag is the one the fragment passes; the rows do not depend on it. */
    public SearchCustomListAdapter(SearchFragment fragment, Context context, Dictionary dictionary, int listIndex, int count,
                                   boolean flag) {
        super(context, dictionary, listIndex, count);
        // Assigned after super(), so it is null during the parent constructor.
        this.fragment = fragment;
    }
}
