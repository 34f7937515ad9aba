package app.dictionary.search;

import android.view.View;
import android.widget.EditText;

import app.dictionary.core.list.CustomWordListAdapter;
import app.dictionary.core.list.FulltextWordAdapter;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.WordListAdapter;

import app.purchase.util.KeyboardUtils;

import com.evrivo.core.WordItem;

public class ItemClickHandler implements ListView2.ItemClickListener {

  public final DictionaryHolder owner;

  public ItemClickHandler(DictionaryHolder owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(ListView2 listView, View view, int positionInList, long id) {
    EditText editText;
    // The item is read through the current adapter, so the position must index that adapter.
    WordListAdapter adapter = DictionaryHolder.getCurrentAdapter(owner);
    WordItem item = adapter.getItem(positionInList);

    if (item != null) {
      if (WordListAdapter.ListType.CUSTOM_LIST.equals(adapter.listType)) {
        int flag = ((CustomWordListAdapter) adapter).getItemType(positionInList);
        // Type 0 opens the item; any other type expands that node of the hierarchy in place.
        if (flag == 0) {
          DictionaryHolder.showItem(owner, item, true);
          DictionaryHolder.loadItem(owner, positionInList, false, true, false);
          return;
        }

        adapter.dictionary.uncoverHierarchy(positionInList);
        adapter.notifyDataSetChanged();
        editText = DictionaryHolder.getInputField(owner);
      } else {
        String wordToSearch = item.getWord();
        // a click on the suggestion row of a simple list
        boolean search = WordListAdapter.ListType.SIMPLE_DICT.equals(adapter.listType)
            && ((FulltextWordAdapter) adapter).hasSuggestion()
            && positionInList == ((FulltextWordAdapter) adapter).getSuggestionIndex()
            && item.getSuggestionData() != null;
        if (search) {
          DictionaryHolder.setQueryTextAlt(owner, wordToSearch);
          // The suggestion is cleared so the row is not offered again after the search.
          if (WordListAdapter.ListType.SIMPLE_DICT.equals(adapter.listType) && ((FulltextWordAdapter) adapter).hasSuggestion()) {
            ((FulltextWordAdapter) adapter).clearSuggestion();
          }
          adapter.notifyDataSetChanged();
          DictionaryHolder.refreshCache(owner);
          DictionaryHolder.runSearch(owner, wordToSearch);
          editText = DictionaryHolder.getEntryField(owner);
        } else {
          // Only the full text list writes the clicked word into the query field.
          if (WordListAdapter.ListType.FTS.equals(adapter.listType)) {
            DictionaryHolder.setQueryText(owner, wordToSearch);
          } else {
            DictionaryHolder.refreshCache(owner);
          }
          DictionaryHolder.runSearch(owner, wordToSearch);
          editText = DictionaryHolder.getSearchField(owner);
        }
      }
      // Hides the keyboard of the field that belongs to the branch taken.
      KeyboardUtils.hideKeyboard(editText);
    }
  }
}
