package app.dictionary.ui;

import android.os.Parcelable;

import app.dictionary.core.list.ListView2;

/**
 * Helpers for the words screen's lists.
 */
public final class ListViewHelper {
    private ListViewHelper() {
    }

    /** Lays a list's rows out anew for a new configuration, keeping its scroll position. */
    public static void handleConfigurationChange(ListView2 list) {
        // Saved before the adapter is set again, because resetting the adapter loses the scroll
        // position.
        Parcelable state = list.saveState();
        // Setting the same adapter again makes the list rebuild its rows for the new
        // configuration.
        list.setAdapter(list.getAdapter());
        list.restoreState(state);
    }
}
