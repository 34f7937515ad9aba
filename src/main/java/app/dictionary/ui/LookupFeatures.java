package app.dictionary.ui;

import app.dictionary.core.WordSearchController;

import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

public class LookupFeatures extends AppSettings {
    public boolean isFavoritesEnabled() {
        return false;
    }

    @Override
    public boolean isHistoryEnabled() {
        return false;
    }

    /**
     * For product 11866 the lookup tries an exact match first, then the closest word, then a
     * non-exact match, and falls through to the general path only when all three are negative.
     */
    @Override
    public int findWordIndex(Dictionary d, String keyword) {
        if ("11866".equals(LaunchApplication.getCurrentProduct().id)) {
            int keywordIndex = d.getSearchIndex().findWord(keyword, true);
            if (keywordIndex < 0)
                keywordIndex = d.getSearchIndex().findClosestWord(keyword);
            if (keywordIndex < 0)
                keywordIndex = d.getSearchIndex().findWord(keyword, false);
            if (keywordIndex >= 0)
                return keywordIndex;
        }
        // In lists with custom search, the list's own lookup is tried before the search index
        // restricted to that list.
        if (d.usesCustomSearch(d.getCurrentWordlistIndex())) {
            int keywordIndex = d.findInCurrentList(keyword);
            if (keywordIndex < 0) {
                keywordIndex = d.getSearchIndex().findWord(d.getCurrentWordlistIndex(), keyword);
            }
            return keywordIndex;
        } else {
            return d.getSearchIndex().findWord(keyword, false);
        }
    }

    public boolean isCopyable(WordItem wordItem, WordSearchController searchController) {
        return false;
    }

}
