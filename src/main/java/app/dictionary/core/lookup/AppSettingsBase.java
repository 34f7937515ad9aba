package app.dictionary.core.lookup;

import android.util.Pair;

import app.dictionary.core.DictionaryPair;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.util.List;

/**
 * Finds the words an article swipes to: the previous and next entry of the dictionary, or of the
 * translations a word was found by.
 */
public final class AppSettingsBase {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private AppSettingsBase() {
    }

    /** The entries before and after item in its list (either may be null). */
    public static Pair<WordItem, WordItem> findNeighbours(Dictionary dictionary, WordItem item) {
        // The pair is (previous, next). The flag picks the side: true for the entry before item,
        // false for the one after. Either side may come back null.
        return new Pair<>(dictionary.findNeighbourItem(item, true), dictionary.findNeighbourItem(item, false));
    }

    /**
     * The entries of the translations before and after the one item was found by (keywords in
     * their order); null when item's text is not among them.
     */
    public static Pair<WordItem, WordItem> findTranslationPair(Dictionary dictionary, DictionaryPair direction,
                                                               List<String> keywords, WordItem item) {
        int at = -1;
        for (int i = 0; i < keywords.size(); i++) {
            // Case is ignored. When the text occurs twice among the keywords, the first match
            // wins.
            if (keywords.get(i).equalsIgnoreCase(item.getText())) {
                at = i;
                break;
            }
        }
        if (at < 0) {
            return null;
        }
        // The first keyword has no previous entry and the last has no next one, so that side is
        // null.
        WordItem previous = at > 0 ? dictionary.getItem(keywords.get(at - 1), -1, false, false) : null;
        WordItem next = at + 1 < keywords.size() ? dictionary.getItem(keywords.get(at + 1), -1, false, false) : null;
        return new Pair<>(previous, next);
    }
}
