/*
 * Keeps favorite words and folders in the "favorites" table through the shared WordStore code. On
 * top of that it adds a choice of sort order, a case-insensitive alphabetical default listing, and
 * a row builder that leaves per-entry fields off folder rows. The store must be opened with the
 * inherited open() before any query. syncFavorites runs the shared dictionary sync under the same
 * "favorites" string that names the table.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.FavoritesActivity;
import com.evrivo.core.WordItem;

import app.dictionary.core.DictionaryManager;
import app.dictionary.ui.AppSettings;
import app.purchase.util.TextNormalizer;

import java.util.List;

public class FavoritesStore extends WordStore {

    public FavoritesStore(Context context) {
        super(context, "favorites");
    }

    /**
     * @see WordStore#syncDictionary(android.content.Context, app.dictionary.core.DictionaryManager, String, boolean)
     */
    public static void syncFavorites(Context context, DictionaryManager dictionaries
            , boolean hasTheOneChanged) {
        String word_store = "favorites";
        syncDictionary(context, dictionaries, word_store, hasTheOneChanged);
    }

    /**
     * Returns null for an unknown sort order.
     */
    public Cursor querySorted(List<String> path, FavoritesActivity.SortOrder currentSortOrder) {
        // Both date orders list newest first, and both alphabet orders list A to Z ignoring case.
        // Any other value, null included, falls through both branches and returns a null cursor.
        String orderColumn = null;

        Cursor cursor = null;
        if (currentSortOrder == FavoritesActivity.SortOrder.DATE_SORT_ASC
                || currentSortOrder == FavoritesActivity.SortOrder.DATE_SORT_DESC) {
            orderColumn = "time DESC";
            cursor = queryFolder(path, orderColumn);
        } else if (currentSortOrder == FavoritesActivity.SortOrder.ALPHABET_SORT_ASC
                || currentSortOrder == FavoritesActivity.SortOrder.ALPHABET_SORT_DESC) {

            orderColumn = "word COLLATE NOCASE ASC";
            cursor = queryFolder(path, orderColumn);
        }
        return cursor;
    }

    @Override
    public ContentValues buildValues(WordItem item, boolean isFolder, long timeStamp) {
        ContentValues values = new ContentValues();
        values.put("language", item.getLanguageCode());
        values.put("word", AppSettings.getInstance().getStorageWord(item));
        values.put("path", pathOf(item));
        values.put("time", timeStamp);
        values.put("list", item.getListIndex());
        values.put("id", item.getGlobalIndex());
        values.put("engine", engineOf(item));

        values.put("sort_key", sortKeyOf(item));
        values.put("extras_key", item.getVariant(EXTRAS_VARIANT));

        // Only in verbose debug builds: logs the entry's global index, index, normalized engine,
        // label and language on one line for each row built.
        if (Utils.Debug.VERBOSE) {
            { // Debugging of duplicacy
                StringBuilder sb = new StringBuilder();
                sb.append("valuesList.add(getCV(").append(item.getGlobalIndex())
                        .append(", ").append(item.getIndex()).append(", \"")
                        .append(TextNormalizer.normalize(engineOf(item))).append("\", \"")
                        .append(item.getLabel()).append("\", \"")
                        .append(item.getLanguageCode())
                        .append("\"));");
                Log.i("shdd", sb.toString());
            }
        }

        // The removal runs after every put, so the rest of the row is built exactly as for a word.
        if (isFolder) {
            values.remove("time");
            values.remove("extras_key");
        }

        return values;
    }

    @Override
    public Cursor queryAll(List<String> path) {
        // The base queryAll passes no ORDER BY. Favorites instead list a folder's direct children
        // by word, ignoring case.
        String orderColumn = "word COLLATE NOCASE ASC";
        return super.queryFolder(path, orderColumn);
    }
}
