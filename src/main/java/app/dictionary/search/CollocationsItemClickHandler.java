/*
 * Handles taps on the collocations word list, choosing the action from the adapter's type and the
 * fragment's search mode. In a custom list, word rows open and other rows toggle their group. Rows
 * of a wildcard list in collocations full-text mode, or of a spelling full-text list, copy their
 * text into the search box. Any other row opens its article. Taps that toggle a group or copy text
 * end by hiding the keyboard. The fragment is reached only through its static accessors.
 */
package app.dictionary.search;

import android.view.View;
import android.widget.EditText;

import app.dictionary.handlers.SearchAdapters;
import app.purchase.util.AppUtils;
import app.dictionary.core.list.CustomWordListAdapter;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.SearchType;
import app.dictionary.core.list.WordListAdapter;
import app.input.InputType;

import com.evrivo.core.WordItem;

public class CollocationsItemClickHandler implements ListView2.ItemClickListener {

    public final CollocationsFragment owner;

    public CollocationsItemClickHandler(CollocationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(ListView2 parent, View view, int position, long id) {
        WordListAdapter adapter = CollocationsFragment.getCurrentAdapter(owner);
        WordItem item = adapter.getWordItem(position);
        // A null item, for a position without a word, makes the tap do nothing.
        if (item != null) {
            EditText fieldView = null;
            if (WordListAdapter.Type.CUSTOM_LIST.equals(adapter.type)) {
                CustomWordListAdapter customAdapter = (CustomWordListAdapter)adapter;
                int type = customAdapter.getEntryType(position);
                boolean inThisList = customAdapter.isInList(position);

                // Type 0 rows are words: they are shown and selected as a click, without a history
                // entry, only when in this list. Either way the method returns before hiding the
                // keyboard.
                if (type == 0) {
                    if (inThisList) {
                        CollocationsFragment.showItem(owner, item, true);
                        CollocationsFragment.loadItem(owner, position, false, true, false);
                    }
                    return;
                } else {
                    customAdapter.toggleGroup(position);
                    fieldView = CollocationsFragment.getSearchField(owner);
                }
            } else if (InputType.COLLOCATIONS_FTS == CollocationsFragment.getSearchMode(owner)
                    && WordListAdapter.Type.WILDCARD_SIMILAR_ANAGRAM == adapter.type) {
                setText(CollocationsFragment.getQueryField(owner), item.getText());
                fieldView = CollocationsFragment.getFieldView(owner);
            } else if (WordListAdapter.Type.FTS.equals(adapter.type) && SearchType.SpellingSearch.equals(adapter.searchType)) {
                setText(CollocationsFragment.getTextField(owner), item.getText());
                fieldView = CollocationsFragment.getSearchInput(owner);
            } else {
                // A reference is passed through prepareItem, unmarked while the navigation history
                // is active, and opened with openWordItem. A plain item is shown and then selected
                // as a click.
                if (item.isReference()) {
                    CollocationsFragment.resolveItem(owner, item);
                    SearchAdapters state = CollocationsFragment.getResultsState(owner);
                    if (state.isActive()) {
                        item.setMarked(false);
                    }
                    CollocationsFragment.applyItem(owner, item);
                } else {
                    CollocationsFragment.displayItem(owner, item, true);
                    CollocationsFragment.fetchItem(owner, position, false, true, false);
                }
                return;
            }
            AppUtils.hideKeyboard(fieldView);
        }
    }

    /** Puts a word into the search box, with the cursor after it; the box searches it. */
    public static void setText(EditText field, String text) {
        field.setText(text);
        // Selecting at the text's length puts the cursor after the last character; for "apple" the
        // selection is 5.
        field.setSelection(field.getText().length());
    }
}
