package app.dictionary.core.list;

import android.content.Context;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Search hits, optionally led by "did you mean" rows: the suggestion rows come first, the hits
 * after them. A grouped list shows each hit's headword once.
 */
public class FulltextWordAdapter extends WordListAdapter {
    public final List<SuggestionItem> suggestions = new ArrayList<SuggestionItem>();
    public boolean grouped;

    public FulltextWordAdapter(Context context, Dictionary dictionary, int listIndex, int count, Type type,
                               List<SuggestionItem> suggestions) {
        super(context, dictionary, listIndex, count, type);
        if (suggestions != null) {
            // The suggestions are copied, so later changes to the caller's list don't reach the
            // rows.
            this.suggestions.addAll(suggestions);
        }
    }

    public boolean hasSuggestion() {
        return !suggestions.isEmpty();
    }

    /** The position of the (first) suggestion row; -1 for none. */
    public int getSuggestionIndex() {
        return hasSuggestion() ? 0 : -1;
    }

    public void clearSuggestion() {
        suggestions.clear();
        notifyDataSetChanged();
    }

    public boolean isGrouped() {
        return grouped;
    }

    @Override
    public int getCount() {
        // Suggestion rows are added to the hits: 2 suggestions and 10 hits make 12 rows.
        return suggestions.size() + super.getCount();
    }

    @Override
    public WordItem getWordItem(int position) {
        if (position >= 0 && position < suggestions.size()) {
            return suggestions.get(position);
        }
        // Hit rows come after the suggestions: with 2 suggestions, row 5 reads hit 3.
        return super.getWordItem(position - suggestions.size());
    }
}
