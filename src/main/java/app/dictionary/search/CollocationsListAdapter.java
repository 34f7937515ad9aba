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

    /**
     * The rows' type follows the dictionary's current list and the fragment's search mode; the
     * trailing flags are the ones the fragment passes, and the rows do not depend on them.
     */
    public CollocationsListAdapter(CollocationsFragment fragment, Context context, Dictionary dictionary, int listIndex,
                                   int count, boolean flag1, boolean flag2) {
        // The type is fixed when the adapter is made, so a later change of pattern mode needs a
        // new adapter.
        super(context, dictionary, listIndex, count, typeOf(dictionary, fragment.isPatternMode()));
        // Assigned after super(), so a getHighlightWords call made during the parent constructor
        // would find it null.
        this.fragment = fragment;
    }

    @Override
    public Set<String> getHighlightWords(WordItem item) {
        // Asks the fragment on every call; nothing is cached here.
        return fragment.getAllowedFields(item);
    }
}
