package app.dictionary.purchase.catalog;

import android.content.SharedPreferences;

/**
 * The preference file the hide-blocks screens last opened (ListType.HideBlocks), shared by its
 * handlers.
 */
public final class CatalogPrefs {
    /**
     * Static and mutable: the screen that opened last replaces it, and it is null until one does.
     */
    public static SharedPreferences prefs;

    private CatalogPrefs() {
    }
}
