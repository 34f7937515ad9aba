/*
 * Keeps looked-up words in the "history" table, newest first, with each entry held once in the
 * root and the table capped at a size limit taken from settings. Adding an entry deletes its
 * earlier root row and then inserts it again. Every WordStore insert, and every successful import,
 * then calls onOpen, which deletes the oldest rows beyond the limit.
 */
package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.dictionary.core.DictionaryManager;
import app.dictionary.ui.AppSettings;

import com.evrivo.core.WordItem;

import java.util.List;

public class HistoryStore extends WordStore {
    /**
     * Read once, when the class is first loaded; later changes to the setting are not seen by this
     * field.
     */
    public final static int maxHistorySize = AppSettings.getInstance().getHistoryLimit();

    public HistoryStore(Context context) {
        super(context, "history");
    }

    /**
     * @see WordStore#syncDictionary(android.content.Context, app.dictionary.core.DictionaryManager, String, boolean)
     */
    public static void syncHistory(Context context, DictionaryManager dictionaries
            , boolean hasTheOneChanged) {
        String word_store = "history";
        syncDictionary(context, dictionaries, word_store, hasTheOneChanged);
    }

    public Cursor queryLanguage(String languageCode) {
        String selection;
        // An empty code leaves the selection null, so rows of every language are returned. Any
        // other code is escaped into an SQL literal.
        if (languageCode.equals("")) {
            selection = null;
        } else {
            selection = "language= " + DatabaseUtils.sqlEscapeString(languageCode);
        }
        Cursor cursor = database.query(table, null
                , selection, null, null, null, "time DESC");
        return new WordCursor(cursor, cacheKey);
    }

    /**
     * A word looked up again moves to the top: its earlier row is dropped before the new one is
     * added, so the history lists each entry once.
     */
    @Override
    public boolean addItemAt(WordItem item, long time) {
        if (item == null) return false;
        // removeItem matches only rows directly in the root folder, so a copy of the word in a
        // subfolder is kept.
        removeItem(item);
        return super.addItemAt(item, time);
    }

    @Override
    public Cursor queryAll(List<String> path) {
        String orderColumn = "time DESC";
        return queryFolder(path, orderColumn);
    }

    @Override
    public void onOpen() {
        // Keeps the maxHistorySize newest rows by time and deletes the rest. For example, with a
        // limit of 100 and 103 rows, the 3 oldest go. Folder rows count toward the limit as well.
        database.execSQL("DELETE FROM history WHERE _id NOT IN (SELECT _id FROM history ORDER BY time DESC LIMIT " + maxHistorySize + ");");
    }

}
