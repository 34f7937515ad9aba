package app.dictionary.core.list;

import com.evrivo.core.WordItem;

import java.util.Set;

/**
 * The "did you mean" row of a list: its label, its place in the list (past the real rows), the
 * list it belongs to, the query it answers and the words it suggests.
 */
public class SuggestionItem extends WordItem {
    public final String query;
    public final Set<String> suggestions;

    public SuggestionItem(String label, int index, int listIndex, String query, Set<String> suggestions) {
        // The label is the row's text, so the row shows like a headword in the list.
        setText(label);
        setIndex(index);
        setListIndex(listIndex);
        this.query = query;
        // Kept as given, not copied.
        this.suggestions = suggestions;
    }

    /** The query the row answers; plain entries have none. */
    public String getSuggestionData() {
        return query;
    }
}
