/*
 * Adjusts the full-text search fragment: when the search box is empty or whitespace, a prepared
 * item is unmarked and given the default display mode, and the UI shows the full-text icon and the
 * search hint.
 */
package app.dictionary.search;

import android.text.TextUtils;

import app.input.InputType;
import app.dictionary.ui.AppSettings;

import com.evrivo.core.WordItem;

public class PrefixSearchFragment extends FullTextSearchFragment {

    @Override
	public WordItem prepareItem(WordItem item) {
	    super.prepareItem(item);
		if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
		    item.setMarked(false);
		    item.getDisplayOptions().mode = AppSettings.getInstance().getDefaultDisplayMode();
		}
		return item;
	}

    @Override
    public void updateSearchUi() {
        modeButton.setImageResource(InputType.FULLTEXT.iconResId);
        searchInput.setHint(com.oup.elt.collocations.R.string.search_hint);
    }
}
