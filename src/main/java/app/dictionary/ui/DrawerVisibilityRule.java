/*
 * Search state rule for which a words screen counts as a dictionary screen only when
 * DrawerActivityHelper.isDictionaryScreen returns true.
 */
package app.dictionary.ui;

import com.torvibex.dictionary.WordsActivity;

import app.dictionary.core.SearchPrefs;

public class DrawerVisibilityRule extends SearchPrefs.BaseSearchState {

    public DrawerVisibilityRule(DrawerActivityHelper helper) {
    }

    @Override
    public boolean isDictionary(WordsActivity activity) {
        return DrawerActivityHelper.isDictionaryScreen(activity);
    }
}
