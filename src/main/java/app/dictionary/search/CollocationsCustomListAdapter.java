package app.dictionary.search;

import android.content.Context;

import app.dictionary.core.list.CustomWordListAdapter;

import com.evrivo.core.Dictionary;

/**
 * A custom list of the collocations screen; the fragment sets the words it allows.
 */
public class CollocationsCustomListAdapter extends CustomWordListAdapter {
    public final CollocationsFragment fragment;

    /** The trailing flag is the one the fragment passes; the rows do not depend on it. */
    public CollocationsCustomListAdapter(CollocationsFragment fragment, Context context, Dictionary dictionary,
                                         int listIndex, int count, boolean flag) {
        super(context, dictionary, listIndex, count);
        // Assigned after super(), so the parent constructor would see this field as null.
        this.fragment = fragment;
    }
}
