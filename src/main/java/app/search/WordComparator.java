package app.search;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.Comparator;

/**
 * A comparator which compares dictionary words. Exact matches are
 * preferred to prefix matches, and both to other words.
 */
public final class WordComparator implements Comparator {
	/** The dictionary to query when making matches. */
	public final Dictionary dictionary;
	/** Whether to prefer exact matches specifically. */
	public final boolean exactMatch;
	/** The entered search query. */
	public final String query;
	/** A weight for this word list. */
	public final int weight;

	public WordComparator(boolean exactMatch, Dictionary dictionary, String query,
			int weight) {
		this.exactMatch = exactMatch;
		this.dictionary = dictionary;
		this.query = query;
		this.weight = weight;
	}

	/** Returns the priority of a single element. */
	public int score(final WordItem element) {
		int score;
		// Exact matches use the dictionary's own string comparison, and only when exactMatch is
		// set.
		if (exactMatch && dictionary.compareStrings(query, element.getText()) == 0) {
			score = weight * 3; // 3 times the score for exact matches
		} else if (dictionary.isPrefixMatch(element.getText(), query)) {
			score = weight * 2; // 2 times the score for prefix matches
		} else {
			score = weight;
		}
		// With weight 10 and rank 4: exact 26, prefix 16, other 6. Rank can outweigh the tier: a
		// prefix match of rank 0 (20) beats an exact match of rank 15 (15).
		score -= element.getRank(); // a higher rank lowers the score
		return score;
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Higher scores sort first.
		return score((WordItem) object2) - score((WordItem) object1);
	}
}
