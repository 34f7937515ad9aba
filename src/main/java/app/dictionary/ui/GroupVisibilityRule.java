/*
 * Search state rule whose isDictionary check defers entirely to
 * DrawerActivityHelper.isDictionaryScreen for the given words activity.
 */
package app.dictionary.ui;

import com.torvibex.dictionary.WordsActivity;

import app.dictionary.core.SearchPrefs;

public class GroupVisibilityRule extends SearchPrefs.BaseSearchState {
    public GroupVisibilityRule(DrawerActivityHelper helper) {
    }

    @Override
    public boolean isDictionary(WordsActivity activity) {
        return DrawerActivityHelper.isDictionaryScreen(activity);
    }
}
