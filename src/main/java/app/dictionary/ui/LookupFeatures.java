/*
 * Settings variant with favorites, history and copying turned off, plus its own word lookup, which
 * depends on the current product and on the current word list type.
 */
package app.dictionary.ui;

import app.dictionary.core.WordSearchController;

import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;

public class LookupFeatures extends AppSettings {
    public boolean isFavoritesEnabled() {
        return false;
    }

    @Override
    public boolean isHistoryEnabled() {
        return false;
    }

    @Override
    public int findWordIndex(Dictionary d, String keyword) {
        // For this product id alone, three lookups run in turn: an extended text match with true
        // and 0, then the most similar word, then an extended match with false and 0. The first
        // non-negative index is returned; if all three fail, control falls through to the general
        // rule below.
        if ("11866".equals(LaunchApplication.getCurrentProduct().id)) {
            int keywordIndex = d.getWordByTextExtended(keyword, true, 0);
            if (keywordIndex < 0)
                keywordIndex = d.getMostSimilarWord(keyword);
            if (keywordIndex < 0)
                keywordIndex = d.getWordByTextExtended(keyword, false, 0);
            if (keywordIndex >= 0)
                return keywordIndex;
        }
        // Custom word lists try a direct index lookup first, then a search within the current
        // list, and return the result even when negative. Other list types use a single extended
        // match.
        if (d.getCurrentListType() == JNIEngine.eWordListType.CUSTOM) {
            int keywordIndex = d.findWordIndex(keyword);
            if (keywordIndex < 0) {
                keywordIndex = d.searchInList(d.getCurrentWordlistIndex(), keyword, 1, false);
            }
            return keywordIndex;
        } else {
            return d.getWordByTextExtended(keyword, false, 0);
        }
    }

    public boolean isCopyable(WordItem wordItem, WordSearchController searchController) {
        return false;
    }

}
