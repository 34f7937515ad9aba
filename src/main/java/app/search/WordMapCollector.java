package app.search;

import app.purchase.DialogUtils;

import com.evrivo.core.WordItem;

import java.util.Map;

/**
 * A utility for building a map with the elements.
 */
public final class WordMapCollector implements WordConsumer {
	/** The indexed data. */
	public final Map map;

	/**
	 * Constructs a collector from the given map.
	 * @param map the target map
	 */
	public WordMapCollector(Map map) {
		this.map = map;
	}
	
	@Override
	public void accept(final WordItem word) {
		// Words with the same wordKey replace earlier ones, so the last word accepted wins.
		map.put(DialogUtils.wordKey(word), word);
	}
}
