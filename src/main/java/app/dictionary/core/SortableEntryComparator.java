/*
 * Orders entries by ascending integer sortKey; a negative difference puts the first entry first.
 */
package app.dictionary.core;

import app.dictionary.cards.model.SortableEntry;

import com.evrivo.core.Dictionary;

import java.util.Comparator;

public class SortableEntryComparator implements Comparator<SortableEntry> {
	public SortableEntryComparator(Dictionary dictionary) {
	}
	
	@Override
	public int compare(SortableEntry before, SortableEntry after) {
		return before.sortKey - after.sortKey;
	}
}
