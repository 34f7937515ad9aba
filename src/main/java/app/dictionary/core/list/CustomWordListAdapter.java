package app.dictionary.core.list;

import android.content.Context;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.Set;

/**
 * The rows of a custom list (a list the app made, such as the collocations of a query): entries
 * and groups of entries. The headwords the query allows are shown in bold.
 */
public class CustomWordListAdapter extends WordListAdapter {
    /** The headwords matching the query; null when any may show. */
    public Set<String> allowedWords;

    public CustomWordListAdapter(Context context, Dictionary dictionary, int listIndex, int count) {
        super(context, dictionary, listIndex, count, Type.CUSTOM_LIST);
    }

    /** 0 for an entry, 1 for a group of entries. */
    public int getEntryType(int position) {
        WordItem item = getWordItem(position);
        return item != null && item.hasHierarchy() ? 1 : 0;
    }

    /** Whether the row is an entry of this custom list (not one shown only for its group). */
    public boolean isInList(int position) {
        WordItem item = getWordItem(position);
        return item != null && item.isInCustomList();
    }

    /**
     * Opens or closes the group of a row, with the engine moved to this list and path (as
     * opening a catalog level does); the rows read so far are forgotten, as the rows after the
     * group move.
     */
    public void toggleGroup(int position) {
        synchronized (dictionary.engine) {
            if (dictionary.getCurrentWordlistIndex() != listIndex || !dictionary.getCurrentPath().equals(path)) {
                dictionary.selectWordlist(listIndex);
                dictionary.resetWordSelection();
                dictionary.restorePath(path);
            }
            dictionary.uncoverHierarchy(position);
            count = dictionary.getWordCount();
        }
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Set<String> getHighlightWords(WordItem item) {
        return allowedWords;
    }
}
