package app.dictionary.search;

import android.content.Context;

import app.dictionary.core.list.WordListAdapter;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.Set;

/**
 * The rows of the collocations screen: a row shows in bold the words its fragment allows for it.
 */
public class CollocationsListAdapter extends WordListAdapter {
    public final CollocationsFragment fragment;

    public CollocationsListAdapter(CollocationsFragment fragment, Context context, Dictionary dictionary, int listIndex,
                                   int count, Type type) {
        super(context, dictionary, listIndex, count, type);
        this.fragment = fragment;
    }

    @Override
    public Set<String> getHighlightWords(WordItem item) {
        return fragment.getAllowedFields(item);
    }
}
