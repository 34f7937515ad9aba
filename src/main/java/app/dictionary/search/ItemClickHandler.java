/*
 * Handles a tap on a row of the search fragment's list, choosing the action by the adapter's type.
 * In a custom list, an entry of type 0 opens its article and selects the row, and any other entry
 * toggles its group. In other lists, the suggestion row of a simple list replaces the input with
 * its text and searches; any other row searches for the row's own text. When the item exists and
 * the code doesn't return early, it ends by hiding the keyboard for the input field chosen by the
 * branch.
 */
package app.dictionary.search;

import android.view.View;
import android.widget.EditText;

import app.dictionary.core.list.CustomWordListAdapter;
import app.dictionary.core.list.FulltextWordAdapter;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.SuggestionItem;
import app.dictionary.core.list.WordListAdapter;

import app.purchase.util.AppUtils;

import com.evrivo.core.WordItem;

public class ItemClickHandler implements ListView2.ItemClickListener {

  /**
   * Fragment through which every action reaches the list, the adapter and the input fields.
   */
  public final SearchFragment owner;

  public ItemClickHandler(SearchFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(ListView2 listView, View view, int positionInList, long id) {
    EditText editText;
    WordListAdapter adapter = SearchFragment.getListAdapterOf(owner);
    WordItem item = adapter.getItem(positionInList);

    if (item != null) {
      if (WordListAdapter.Type.CUSTOM_LIST.equals(adapter.type)) {
        int flag = ((CustomWordListAdapter) adapter).getEntryType(positionInList);
        // Entry type 0 opens the article and returns before the keyboard step; any other value
        // falls through to toggling the group at this position.
        if (flag == 0) {
          SearchFragment.openArticleOf(owner, item, true);
          SearchFragment.selectItemOf(owner, positionInList, false, true, false);
          return;
        }

        ((CustomWordListAdapter) adapter).toggleGroup(positionInList);
        editText = SearchFragment.inputFieldOf(owner);
      } else {
        String wordToSearch = item.getText();
        // a click on the suggestion row of a simple list
        boolean search = WordListAdapter.Type.SIMPLE_DICT.equals(adapter.type)
            && ((FulltextWordAdapter) adapter).hasSuggestion()
            && positionInList == ((FulltextWordAdapter) adapter).getSuggestionIndex()
            && item instanceof SuggestionItem;
        if (search) {
          SearchFragment.updateInputTextOf(owner, wordToSearch);
          // The suggestion is cleared before notifyDataSetChanged so that the redrawn list no
          // longer shows the suggestion row.
          if (WordListAdapter.Type.SIMPLE_DICT.equals(adapter.type) && ((FulltextWordAdapter) adapter).hasSuggestion()) {
            ((FulltextWordAdapter) adapter).clearSuggestion();
          }
          adapter.notifyDataSetChanged();
          // List state is saved before the new search replaces the results.
          SearchFragment.saveListStateOf(owner);
          SearchFragment.searchWithQueryOf(owner, wordToSearch);
          editText = SearchFragment.queryFieldOf(owner);
        } else {
          // Full-text lists copy the word into the input field, while other lists keep the input
          // as it is and save their list state.
          if (WordListAdapter.Type.FTS.equals(adapter.type)) {
            SearchFragment.setInputTextOf(owner, wordToSearch);
          } else {
            SearchFragment.saveListStateOf(owner);
          }
          SearchFragment.searchWithQueryOf(owner, wordToSearch);
          editText = SearchFragment.searchInputOf(owner);
        }
      }
      // Every branch that reaches this point has assigned editText.
      AppUtils.hideKeyboard(editText);
    }
  }
}
