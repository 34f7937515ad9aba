/*
 * Keeps a position among the indexes of one word-list type and selects the matching list on the
 * primary dictionary. create prefers a cursor from the settings, then dictionary lists, then
 * catalog lists, and returns null when there are neither. The constructor starts at the remembered
 * active list, falling back to the first entry. Selecting a list records it as active, so later
 * cursors resume there.
 */
package app.dictionary.core;

import app.dictionary.ui.AppSettings;

import com.torvibex.ActionBarActivity;
import com.evrivo.core.Dictionary;
import com.evrivo.wrappers.engine.JNIEngine;

import java.util.List;

public class DictionaryCursor {

	public final DictionaryManager dictionaries;
	public List<Integer> indexes;
	public int position;
	
	public static DictionaryCursor create(ActionBarActivity activity, DictionaryManager dictionaries) {
		DictionaryCursor neededCursor = AppSettings.getInstance().createCursor(activity, dictionaries);
		if (neededCursor != null) {
			return neededCursor;
		} else if (!dictionaries.getDictionaryIndexes().isEmpty()) {
			return new DictionaryCursor(dictionaries);
		} else if (!dictionaries.getCatalogIndexes().isEmpty()) {
			return new CatalogCursor(dictionaries);
		} else {
			return null;
		}
	}
	
	public DictionaryCursor(DictionaryManager dictionaries) {
		this.dictionaries = dictionaries;
		// loadIndexes is overridable and is called here, so CatalogCursor's version runs before
		// that subclass's own constructor body and must not depend on its fields.
		loadIndexes();
		final int index = SearchPrefs.activeListIndex;
		position = indexes.indexOf(index);
		// Example: indexes [4, 7] with active list 9 gives indexOf -1, so the cursor starts at
		// position 0, which is list 4.
		if (position == -1) {
			position = 0;
		}
	}
	
	/**
	 * Reselects the current list on each call, so the shared primary dictionary is brought back to
	 * this cursor's list even if another caller moved it.
	 */
	public Dictionary getDictionary() {
		selectCurrent();
		return dictionaries.primaryDictionary;
	}
	
	/**
	 * dictionaryId is a list index, not a position; the position changes only when that index is
	 * found.
	 */
	public boolean seekToIndex(int dictionaryId) {
		int found = indexes.indexOf(dictionaryId);
		if (found != -1) {
			position = found;
			selectCurrent();
			return true;
		} else {
			return false;
		}
	}
	
	public Dictionary selectDictionary(int position) {
		selectIndex(position);
		return dictionaries.primaryDictionary;
	}
	
	public boolean isReady() {
		return getDictionary().hasPairedList();
	}

	public void loadIndexes() {
		indexes = dictionaries.getListIndexes(JNIEngine.eWordListType.DICTIONARY);
	}
	
	public void selectCurrent() {
		// create only builds a plain or catalog cursor when its list type is non-empty, so
		// position 0 is valid then; get throws on an empty list.
		selectIndex(indexes.get(position));
	}
	
	public final void selectIndex(int index) {
		// The first catalog list is not remembered unless settings ask for it; any list is
		// remembered when there are no catalog lists.
		if (AppSettings.getInstance().rememberCatalogIndex() || dictionaries.getCatalogIndexes().isEmpty() || (index != dictionaries.getCatalogIndexes().get(0))) {
			SearchPrefs.activeListIndex = index;
		}
		dictionaries.primaryDictionary.selectWordlist(index);
	}
	
	public static class CatalogCursor extends DictionaryCursor {

		public CatalogCursor(DictionaryManager dictionaries) {
			super(dictionaries);
		}

		@Override
		public void loadIndexes() {
			indexes = dictionaries.getListIndexes(JNIEngine.eWordListType.CATALOG);
		}
	}

}
