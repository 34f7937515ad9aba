/*
 * Orders pairs of a language code and a string resource id so that the all-languages entry comes
 * first and the rest follow by resolved display name.
 */
package app.catalog;

import android.content.res.Resources;
import android.util.Pair;

import java.util.Comparator;

/**
 * Sorts language pairs
 */
public final class LanguageComparator implements Comparator {
    public final Resources resources;

    public LanguageComparator(Resources res) {
        resources = res;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        @SuppressWarnings("unchecked")
        final Pair<String, Integer> lhsPair = (Pair<String, Integer>) lhs;
        @SuppressWarnings("unchecked")
        final Pair<String,Integer> rhsPair = (Pair<String,Integer>) rhs;

        if (LanguagePrefs.ALL_LANGUAGES_LANG.equals(rhsPair.first) &&
            LanguagePrefs.ALL_LANGUAGES_LANG.equals(lhsPair.first))
        {
            // Two all-languages entries compare equal, which keeps the ordering consistent.
            return 0;
        }
        else if (LanguagePrefs.ALL_LANGUAGES_LANG.equals(lhsPair.first)) {
            return -1;
        }
        else if (LanguagePrefs.ALL_LANGUAGES_LANG.equals(rhsPair.first)) {
            return 1;
        }
        else {
            final String lhsLang = resources.getString(lhsPair.second);
            final String rhsLang = resources.getString(rhsPair.second);
            // Uses String.compareTo, so the order is by character code: case-sensitive and not
            // locale-aware.
            return lhsLang.compareTo(rhsLang);
        }
    }
}
