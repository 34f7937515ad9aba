/*
 * Stores words and folders in one SQLite table per store, shared by the history and favorites
 * subclasses. Folders are rows with folder_flag=1, and every row points to its folder through
 * parent_folder_id. A store must be opened with open() before use; this takes a database from the
 * shared DatabaseHelper. Inserts call the onOpen hook, and most writes send
 * DialogUtils.notifyChanged under cacheKey. A folder path is a list of names: findFolderId
 * resolves it one name at a time, optionally memoized in a FolderCache, and buildWhere turns an
 * item and a path into the WHERE text used by lookups and deletes. Static helpers encode field
 * groups, sync stored words with a dictionary, and turn rows back into items.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.purchase.DialogUtils;
import app.purchase.ListType;
import app.purchase.util.ByteCodec;
import app.purchase.util.TextNormalizer;
import app.catalog.Product2;
import app.dictionary.core.DictionaryManager;
import app.dictionary.core.DictionaryPair;
import app.dictionary.core.Language;
import app.dictionary.ui.AppSettings;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordStore {
    /**
     * Selects the preferences file in which syncDictionary reads and writes its version keys.
     */
    public final static ListType listType = ListType.HistoryFavorites;
    /**
     * The empty path stands for the root. findFolderId resolves it to null, which buildWhere
     * writes as parent_folder_id IS NULL.
     */
    public static final List<String> rootPath = new ArrayList<String>(0);

    /**
     * Null until initFolderCache runs. While it is null, findFolderId queries the table for every
     * path.
     */
    public FolderCache folderCache = null;

    public final String table;
    public final DatabaseHelper dbHelper;
    /**
     * Package name, table and product id joined by "__". Identifies this store to
     * DialogUtils.notifyChanged and to the WordCursor wrappers.
     */
    public final String cacheKey;

    public final Context context;

    /**
     * Set by open(). dbVersion is handed back to the helper by releaseHandle.
     */
    public SQLiteDatabase database;
    public Integer dbVersion;

    /**
     * Matches only rows directly in the root folder, not in subfolders.
     */
    public boolean containsRoot(WordItem item) {
        return containsIn(item, rootPath);
    }

    public void releaseHandle() {
        try {
            // Errors are printed and swallowed, so a failed release does not stop open() from
            // taking a new handle.
            dbHelper.release(dbVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies rows from a cursor with Word, ListId and Time columns (plus language when present)
     * into this table, all in one transaction. A failed insert returns false before
     * setTransactionSuccessful, so endTransaction rolls back every row copied so far. Only a
     * complete copy runs onOpen, which trims the table in history.
     */
    public boolean importCursor(Cursor cursor) {
        database.beginTransaction();
        ContentValues values;
        boolean success;
        try {
        for (;cursor.moveToNext();) {
            values = new ContentValues();
            values.put("word", cursor.getString(cursor.getColumnIndex("Word")));
            values.put("list", cursor.getInt(cursor.getColumnIndex("ListId")));
            values.put("time", cursor.getLong(cursor.getColumnIndex("Time")));
            // getColumnIndex gives -1 when the source has no language column; the insert then
            // leaves that column out.
            if (-1 != cursor.getColumnIndex("language"))
                values.put("language", cursor.getString(cursor.getColumnIndex("language")));
            if (-1 == database.insert(table, null, values))
                return false;
        }
        database.setTransactionSuccessful();
        success = true;
        } finally {
            database.endTransaction();
        }

        if (success) onOpen();
        return success;
    }

    /**
     * Hook run after each insert and after a successful import. Subclasses override it to prune,
     * as HistoryStore does.
     */
    public void onOpen() {
        // Do nothing.
    }

    /**
     * Deletes matching rows only directly in the root folder.
     */
    public boolean removeItem(WordItem item) {
        return removeItemFrom(item, rootPath);
    }

    public boolean addItem(WordItem item) {
        return addItemAt(item, System.currentTimeMillis());
    }

    /**
     * Inserts into the root with the given time. HistoryStore overrides this to drop the earlier
     * row first.
     */
    public boolean addItemAt(WordItem item, long time) {
        return insertItem(item, rootPath, time);
    }

    public boolean addItemTo(WordItem item, List<String> folderPath) {
        return insertItem(item, folderPath, System.currentTimeMillis());
    }

    /**
     * The folder is resolved before anything is written, so an unknown path throws
     * IllegalStateException and no row is added. A root parent is stored as SQL NULL. A failed
     * insert still runs onOpen and the change notice, and shows only in the false result.
     */
    public final boolean insertItem(WordItem item, List<String> folderPath, long time) {
        if (folderPath == null || item == null) return false;
        Integer parentFolderId = findFolderId(folderPath);

        ContentValues values = buildValues(item, false, time);
        values.put("parent_folder_id", parentFolderId);

        boolean success = database.insert(table, null, values) != -1;
        onOpen();

        DialogUtils.notifyChanged(cacheKey);

        return success;
    }

    /**
     * A folder row has an empty language, the folder name as its word and folder_flag 1. Because
     * buildWhere requires folder_flag=0 for items, folders never match a word lookup.
     */
    public boolean addFolder(String name, List<String> folderPath) {
        if (folderPath == null || TextUtils.isEmpty(name)) return false;
        Integer parentFolderId = findFolderId(folderPath);

        ContentValues values = new ContentValues();
        values.put("language", "");
        values.put("word", name);
        values.put("time", System.currentTimeMillis());
        values.put("folder_flag", 1);
        values.put("parent_folder_id", parentFolderId);

        boolean result = database.insert(table, null, values) != -1;
        onOpen();
        DialogUtils.notifyChanged(cacheKey);

        if (result) {
            // Receivers inside the app get the name and the parent path, the path as an Object
            // array from toArray rather than a String array.
            Intent intent = new Intent("ON_FOLDER_CREATED")
                    .putExtra("FOLDER_NAME", name)
                    .putExtra("FOLDER_PATH", folderPath.toArray());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        return result;
    }

    /**
     * Shortens localPath in place, dropping its last name until the path resolves. For example,
     * [a, b, c] where only a exists becomes [a] and returns true. The caller's list is changed.
     * The empty path always resolves to the root, so the recursion ends there at the latest.
     */
    public boolean ensureFolder(List<String> localPath) {
        if (localPath == null) {
            return false;
        } else try {
            findFolderId(localPath);
            return true;
        } catch (IllegalStateException ignored) {
            int lastElementIndex = localPath.size() - 1;
            if (lastElementIndex >= 0) {
                localPath.remove(lastElementIndex);
                return ensureFolder(localPath);
            } else {
                return false;
            }
        }
    }

    /**
     * Gets the folder ID from this path, in the cursor.
     *
     * "word" column is used to track path components. Apart from tracking
     * the folder name, using _id of other folders is necessary as names
     * are not unique: "home/xyz/log" or "office/xyz/log"
     * @param localPath is never null
     * @return will be null when path is "ROOT"
     * @throws IllegalStateException when path is unknown in the table
     */
    public final Integer findFolderId(List<String> localPath) {
        if (localPath == null) throw new NullPointerException();

        // A cache hit returns at once, including a cached null for the root.
        if (hasFolderCache()) {
            Integer[] cachedFolderId = new Integer[1];
            boolean isCached = folderCache.tryGet(localPath, cachedFolderId);
            if (isCached) return cachedFolderId[0];
        }

        String query;
        Integer parentFolderId = null;
        // Walks the path one name at a time, narrowing each query to children of the id found for
        // the previous name. For example, [home, xyz] first finds home under NULL, say id 4, then
        // xyz with parent_folder_id=4.
        for (String folder : localPath) {
            boolean isKnown = false;
            query = "SELECT _id FROM " + table + ' ';

            query = query
                    + "WHERE " + "word" + '=' + DatabaseUtils.sqlEscapeString(folder)
                    + " AND " + "folder_flag" + '=' + '1'
                    + " AND " + "parent_folder_id";
            if (parentFolderId != null) {
                query = query + "=" + parentFolderId.toString();
            } else {
                query = query + " IS " + "NULL";
            }
            query = query + ";";
            // To include multiple folders with same name in a hierarchy, we
            // use "id" of parent being looked at, each time. Talking of name:
            // HOME/work/xyz, where "xyz" is the working folder.
            Cursor c = database.rawQuery(query, null);
            if (c != null) {
                // The assignment inside the condition carries the found id into the next round.
                // When several rows match, the first row returned is used.
                isKnown = (c.getColumnCount() > 0 && c.moveToFirst()
                        && !c.isNull(0)
                        && (parentFolderId = c.getInt(0)) != null);
                Utils.closeCursor(c);
            }

            if (!isKnown) {
                // localPath is valid, so this must be unknown
                StringBuilder sb = new StringBuilder("Folder not known: ROOT");
                sb.append(" > ");
                for (String placeHolder: localPath) {
                    sb.append(placeHolder).append(" > ");
                }
                // Cuts the trailing " > ", giving e.g. "Folder not known: ROOT > home > xyz in
                // table: favorites."
                sb.setLength(sb.length() - 3);
                sb.append(" in table: ").append(table).append('.');

                throw new IllegalStateException(sb.toString());
            }
        }
        if (hasFolderCache()) {
            // The key is a copy, so later changes to the caller's list, as ensureFolder makes, do
            // not change it. ArrayList keys compare by content, so any equal path finds the entry.
            folderCache.folderIds.put(new ArrayList<String>(localPath), parentFolderId);
        }
        return parentFolderId;
    }

    /**
     * Checks the item regardless of the folder it is in.
     */
    public boolean contains(WordItem item) {
        // A closed database reports the item as absent instead of failing in the query.
        if (!database.isOpen()) return false;

        // A null path leaves out the folder condition, so the item matches in any folder.
        String query = buildWhere(item, null);
        Cursor c = database.query(table, null, query, null, null
                , null, null);

        boolean result = false;
        try {
            result = c.getCount() > 0;
        } finally {
            try {
                c.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return result;
    }

    public boolean containsIn(WordItem item, List<String> path) {
        if (item == null || path == null) return false; // Fail early

        String query = buildWhere(item, path);

        boolean result = false;
        Cursor c = database.query(table, null, query, null, null, null, null);
        if (c != null && c.getCount() > 0) result = true;
        Utils.closeCursor(c);

        return result;
    }

    /**
     * Turns any failure, such as the IllegalStateException for an unknown path, into false.
     */
    public boolean safeContains(WordItem item, List<String> path) {
        try {
            return containsIn(item, path);
        } catch (Exception ignored) {
            return false;
        }
    }

    public boolean hasFolder(String name, List<String> path) {
        if (path == null || TextUtils.isEmpty(name)) return false;

        // An unknown path throws IllegalStateException here. An unknown name under a known path
        // returns false.
        Integer id = findFolderId(path);
        String where = new StringBuilder()
                .append("word").append('=')
                    .append(DatabaseUtils.sqlEscapeString(name))
                .append(" AND ")
                .append("folder_flag").append('=').append('1')
                .append(" AND ")
                .append("parent_folder_id")
                .append(id != null? "=" + id.toString() : " IS NULL")
                .toString();

        return queryExists(where, null);
    }

    private boolean queryExists(String where, String[] selectionArgs) {
        boolean result;
        Cursor c = database.query(table, null, where, selectionArgs
                , null, null, null );
        // True when at least one row matches; a null cursor counts as none.
        result = ! ( c == null || c.getCount() <= 0 );
        Utils.closeCursor(c);
        return result;
    }

    /**
     * Deletes only the folder row itself, matched by name directly under path. Rows whose
     * parent_folder_id points to it are not touched here.
     */
    public boolean removeFolder(String name, List<String> path) {
        if (TextUtils.isEmpty(name) || path == null) return false;
        // A cache in use is replaced by an empty one, since its entries may name the deleted
        // folder. A store without a cache stays without one.
        if (hasFolderCache()) {
            folderCache = null;
            initFolderCache();
        }

        String where = new StringBuilder(buildWhere(null, path))
                .append(" AND ")
                .append("word").append('=')
                    .append(DatabaseUtils.sqlEscapeString(name))
                .append(" AND ")
                .append("folder_flag").append('=').append('1')
                .toString();
        boolean result = database.delete(table, where, null) > 0;
        DialogUtils.notifyChanged(cacheKey);
        return result;
    }

    /**
     * @param insideFolderPath null matches items of any folder.
     */
    public final String buildWhere(WordItem basicFields, List<String> insideFolderPath) {
        // An item matches on word, on list or language, and only among non-folder rows. On the
        // sort key, a row without one matches any item, while an item without one matches only
        // rows without one.
        StringBuilder sb = new StringBuilder();

        if (basicFields != null) {
            String word = DatabaseUtils.sqlEscapeString(AppSettings.getInstance().getStorageWord(basicFields));
            String list = Integer.toString(basicFields.getListIndex());
            String lang_id = DatabaseUtils.sqlEscapeString(basicFields.getLanguageCode());
            String sort_key = sortKeyOf(basicFields);
            sort_key = (sort_key == null)? null : DatabaseUtils.sqlEscapeString(sort_key);

            sb.append("word")
                    .append('=').append(word)
                    .append(" AND ")

                    .append('(')
                    .append("list")
                    .append('=')
                    .append(list)

                    .append(" OR ")

                    .append("language")
                    .append('=').append(lang_id)

                    .append(')')

                    .append(" AND ")
                    .append("folder_flag")
                    .append('=').append('0')

                    .append(" AND ")
                    .append(((sort_key == null)? "srt IS NULL"
                            : "((srt IS NULL) OR (srt IS NOT NULL AND srt=val))")
                            .replace("srt", "sort_key")
                            .replace("val", (sort_key == null)? "" : sort_key));
            // The path column is compared only when the item has catalogs. An item with an empty
            // path matches rows of any path.
            String path = pathOf(basicFields);
            if (!TextUtils.isEmpty(path)) {
                path = DatabaseUtils.sqlEscapeString(path);
                sb.append(" AND ")
                        .append("path").append('=').append(path);
            }
        }
        // A root parent must be written IS NULL, because = NULL never matches in SQL.
        if (insideFolderPath != null) {
            Integer parentId = findFolderId(insideFolderPath);
            String id = (parentId != null)? parentId.toString() : "NULL";
            String comparer = (parentId != null)? "=" : " IS ";

            // Without an item the clause holds only the folder condition.
            if (basicFields != null) {
                sb.append(" AND ");
            }
            sb.append("parent_folder_id")
                    .append(comparer).append(id);
        }
        return sb.toString();
    }

    public boolean removeItemFrom(WordItem item, List<String> path) {
        if (item == null || path == null) return false;

        String whereClause = buildWhere(item, path);
        // Deletes every matching row directly in path. The change notice is sent even when nothing
        // was deleted.
        boolean result = database.delete(table, whereClause, null) > 0;
        DialogUtils.notifyChanged(cacheKey);
        return result;
    }

    public void clearAll() {
        // Deletes words and folders alike.
        database.delete(table, null, null);
        DialogUtils.notifyChanged(cacheKey);
    }

    public Cursor queryAll(List<String> path) {
        // Lists the direct children of path, words and folders, with no ORDER BY.
        return queryFolder(path, null);
    }

    /**
     * Finds every stored word again in a newly opened dictionary: a row takes the list, entry and
     * keys of the equal headword, first in its own list, then in the dictionary lists; a word the
     * dictionary lacks keeps its text with list and id -1. Folders are left as they are.
     */
    public boolean relocateAll(Dictionary dictionary) {
        // Remembered so the finally block can select it again, since locate switches lists.
        int currentList = dictionary.getCurrentWordlistIndex();
        Cursor c = database.query(table, new String[]{"_id", "word", "list"}, "folder_flag = ?",
                new String[]{"0"}, null, null, null);
        database.beginTransaction();
        try {
            while (c.moveToNext()) {
                WordItem found = locate(dictionary, c.getString(1), c.getInt(2));
                ContentValues values = new ContentValues();
                if (found != null) {
                    values.put("language", found.getLanguageCode());
                    values.put("path", pathOf(found));
                    values.put("list", found.getListIndex());
                    values.put("id", found.getGlobalIndex());
                    values.put("engine", engineOf(found));
                    values.put("sort_key", sortKeyOf(found));
                    values.put("extras_key", found.getVariant(EXTRAS_VARIANT));
                } else {
                    // Only list and id change. The word and the other columns keep their old
                    // values, so itemAt can still rebuild the item from its text.
                    values.put("list", -1);
                    values.put("id", -1);
                }
                database.update(table, values, "_id = ?", new String[]{Long.toString(c.getLong(0))});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            Utils.closeCursor(c);
            // Runs even after an exception, restoring the list and selection state locate
            // disturbed.
            dictionary.selectWordlist(currentList);
            dictionary.resetWordSelection();
        }
        DialogUtils.notifyChanged(cacheKey);
        // True is the only result; failures surface as exceptions.
        return true;
    }

    /**
     * The entry of a word in the dictionary: in the list it was stored from, else in the first
     * dictionary list that has it; null when none has it. Leaves another list selected.
     */
    public static WordItem locate(Dictionary dictionary, String word, int storedList) {
        List<Integer> lists = new ArrayList<Integer>();
        // An out-of-range stored list, such as -1 for a row not found before, is skipped, so only
        // the dictionary lists are searched.
        if (storedList >= 0 && storedList < dictionary.getWordlistCount()) {
            lists.add(storedList);
        }
        lists.addAll(dictionary.getWordlistManager().getDictionaryIndexes());
        for (int list : lists) {
            dictionary.selectWordlist(list);
            dictionary.resetWordSelection();
            // A negative index is a miss, and the search moves to the next list.
            int index = dictionary.findWordIndex(word);
            if (index >= 0) {
                return dictionary.getItem(null, index, false, false);
            }
        }
        return null;
    }

    public Cursor queryFolder(List<String> path, String orderColumn) {
        // An unknown path throws IllegalStateException from buildWhere. The cursor is wrapped with
        // the cacheKey.
        String selection = buildWhere(null, path);

        Cursor cursor = database.query(table, null
                , selection, null, null, null, orderColumn);

        return new WordCursor(cursor, cacheKey);
    }

    /**
     * @param dictionary should not be null
     */
    public WordItem lookupItem(Dictionary dictionary, byte[] rawElement) {
        int pos = dictionary.checkHistoryElementRaw(rawElement);
        // A negative position means the raw element is not in the current word list.
        if (pos < 0) return null;
        WordItem wordItem = new WordItem();
        wordItem.setIndex(pos);
        // Turns the position in the current list into an entry id, from which each variant is read
        // by its type number.
        int entryRef = dictionary.getIdByLink(dictionary.getCurrentWordlistIndex(), pos, 0);

        wordItem.setGlobalIndex(entryRef);
        wordItem.setText(dictionary.getWordByIndex(entryRef, 0));
        wordItem.setVariant1(dictionary.getWordByIndex(entryRef, 1));
        wordItem.setVariant3(dictionary.getWordByIndex(entryRef, 3));
        wordItem.setVariant2(dictionary.getWordByIndex(entryRef, 2));


        wordItem.setVariant11(dictionary.getWordByIndex(entryRef, 11));
        wordItem.setVariant4(         dictionary.getWordByIndex(entryRef, 4 ));

        wordItem.setVariant15(dictionary.getWordByIndex(entryRef,15));
        wordItem.setNotSortedGlobalIndex(dictionary.getNotSortedGlobalIndex(entryRef,16));
        wordItem.setVariant9(dictionary.getWordByIndex(entryRef, 9   ));

        // Types 17 to 25 fill the extra slots 0 to 8.
        for(int k = 17; k <=25; k++) {
            wordItem.setExtraVariant(k - 17, dictionary.getWordByIndex(entryRef, k));
        }

        wordItem.setListIndex(dictionary.getCurrentWordlistIndex());
        wordItem.setTranslationCount(dictionary.getNumberOfTranslations(pos));

        // Marks the item when the alphabet id of its list decodes to one of the engine's special
        // languages.
        if (JNIEngine.SPECIAL_LANGUAGES.contains(Language.fromId(ByteCodec.decodeId(
                dictionary.getWordListInfo(wordItem.getListIndex()).getAlphabetId()))))
            wordItem.setSpecialLanguage(true);

        return wordItem;
    }

    /**
     * Builds one word row stamped with the caller's time. sort_key and extras_key hold the
     * SORT_VARIANT and EXTRAS_VARIANT values that buildWhere and itemAt read back.
     */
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

        // Only in verbose debug builds: logs the identifying fields of each row built.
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

        return values;
    }

    public boolean hasItems() {
        // Counts folder rows too, so a table holding only folders reports true.
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM " + table, null);
        boolean result = c != null && c.moveToFirst() && c.getInt(0) > 0;
        Utils.closeCursor(c);
        return result;
    }

    public final boolean hasFolderCache() {
        return folderCache != null;
    }

    public void initFolderCache() {
        // An existing cache is kept with its entries.
        if (folderCache == null) folderCache = new FolderCache();
    }

    /**
     * Maps a path, compared by its names, to the folder id findFolderId resolved; null stands for
     * the root. Only resolved paths are stored, so adding a folder needs no invalidation.
     * removeFolder replaces the whole cache.
     */
    private static class FolderCache {
        public final Map<List<String>, Integer> folderIds;

        {
            folderIds = new HashMap<List<String>, Integer>();
        }


        public FolderCache() {
        }

        /**
         * Tries to get the ID of a folder of {@code path}.
         *
         * @param outValue will be ignored if false is returned, and should
         *                 not be null.
         */
        public boolean tryGet(List<String> path, Integer[] outValue) {
            // containsKey is checked first because get returns null both for a missing key and for
            // a stored root.
            if (folderIds.containsKey(path)) {
                outValue[0] = folderIds.get(path);
                return true;
            } else {
                return false;
            }
        }
    }

    public WordStore(Context context, String table) {
        // The database is not opened here; open() must run before any query. The current product
        // fixes both cacheKey and the helper instance.
        Product2 product = LaunchApplication.getCurrentProduct();
        this.context = context;
        this.table = table;
        this.cacheKey = context.getPackageName() + "__" + table + "__" + product.id;
        this.dbHelper = DatabaseHelper.getInstance(context, product);
    }

    public static String decodeField(String group, int pos) {
        // Splits a group made by encodeFields and URL-decodes the field at pos; an out-of-range
        // pos gives null. For example, "a \n b" with pos 1 gives "b".
        String[] fieldsDecoded = group.split(" \n ");
        String result = null;
        if (pos >= 0 && fieldsDecoded.length > pos) {
            try {
                result = URLDecoder.decode(fieldsDecoded[pos], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String encodeFields(String... values) {
        String result = "";
        try {
            boolean isEmpty = true;
            StringBuilder builder = new StringBuilder();
            for (String value : values) {
                if (!isEmpty)
                    builder.append(" \n ");
                isEmpty = false;

                value = (value != null) ? value : "";
                // URL-encoding turns spaces into + and a newline into %0A, so the " \n " separator
                // cannot occur inside a field. A null becomes an empty field. For example, ("a b",
                // null) gives "a+b \n ".
                builder.append(URLEncoder.encode(value, "UTF-8"));
            }
            result = builder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = values[0];
        }
        return result;
    }

    public static List<String> decodeFields(String group) {
        // String.split drops trailing empty strings, so a group ending in empty fields decodes to
        // fewer items. For example, "a+b \n " gives just ["a b"].
        String[] fieldsDecoded = group.split(" \n ");
        for (int i = 0; i < fieldsDecoded.length; i++)
            try {
                fieldsDecoded[i] = URLDecoder.decode(fieldsDecoded[i], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return Arrays.asList(fieldsDecoded);
    }

    /**
     * Rebuilds a stored word list from the primary dictionary. This happens when the caller or the
     * settings ask for it, or when the dictionary version, the full/demo state or the app version
     * differs from the value saved under ouf_<list>_<product id> and its _s and _a variants.
     */
    public static void syncDictionary(Context context, DictionaryManager manager
            , String word_list, boolean hasTheOneChanged) {
        final Product2 product = LaunchApplication.getCurrentProduct();
        final Dictionary demandedDic = manager.primaryDictionary;
        String PREF_KEY_BASE = "ouf_"+word_list+"_"+product.id;
        String PREF_KEY_BASE_S = PREF_KEY_BASE + "_s";
        String PREF_KEY_BASE_A = PREF_KEY_BASE + "_a";
        String PREF_KEY = PREF_KEY_BASE;

        String demandedDicVersion = demandedDic.getVersion();
        String curVersion = product.isAccessible() ? "full" : "demo";
        String appVersion = LaunchApplication.getAppVersion();
        SharedPreferences preferences = ListType.getPreferences(context, listType, false);
        // A missing saved value reads as null, which never equals the current value, so the first
        // run for a list and product counts as changed.
        hasTheOneChanged = AppSettings.getInstance().needsWordListUpdate(preferences, product, word_list)
                || hasTheOneChanged
                || !demandedDicVersion.equals(
                        preferences.getString(PREF_KEY, null))
                || !curVersion.equals(
                        preferences.getString(PREF_KEY_BASE_S, null))
                || !appVersion.equals(
                        preferences.getString(PREF_KEY_BASE_A, null));

        if (hasTheOneChanged) {
            boolean isDone = false;

            try {
                isDone = AppSettings.getInstance().updateWordList(demandedDic, context, word_list);
                // The three versions are saved only after updateWordList reports success, so a
                // failed update is attempted again on the next call.
                if (isDone)
                    preferences.edit().putString(PREF_KEY, demandedDicVersion)
                            .putString(PREF_KEY_BASE_S, curVersion)
                            .putString(PREF_KEY_BASE_A, appVersion).apply();
            } finally {
                // Sits in finally so the selection is reset once updateWordList has succeeded,
                // even if saving the versions then throws.
                if (isDone)
                    demandedDic.resetWordSelection();
            }
        }
    }

    public static String decodeJoined(String group) {
        String result = "";

        // Decodes every field and prefixes each with a space, so "a \n b" gives " a b", with a
        // leading space.
        String[] fieldsDecoded = group.split(" \n ");
        for (int i = 0; i < fieldsDecoded.length; i++)
            try {
                result += " "+URLDecoder.decode(fieldsDecoded[i], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return result;
    }

    public static ContentValues toValues(WordItem item) {
        // Same base columns as buildValues, stamped with the current time and without sort_key or
        // extras_key.
        ContentValues values = new ContentValues();
        values.put("language", item.getLanguageCode());
        values.put("word", AppSettings.getInstance().getStorageWord(item));
        values.put("path", pathOf(item));
        values.put("time", System.currentTimeMillis());
        values.put("list", item.getListIndex());
        values.put("id", item.getGlobalIndex());
        values.put("engine", engineOf(item));
        return values;
    }

    /**
     * The entry a word row names, read from the dictionary by its list and global index; a word
     * whose entry is unknown (list or id -1, or no dictionary) is an item with its text alone.
     */
    public static WordItem itemAt(Cursor row, Dictionary dictionary) {
        String word = row.getString(row.getColumnIndexOrThrow("word"));
        int list = row.getInt(row.getColumnIndexOrThrow("list"));
        int id = row.getInt(row.getColumnIndexOrThrow("id"));
        WordItem item = null;
        // The dictionary is asked only when the list is in range and both indexes are
        // non-negative. A lookup that throws is printed and falls back to the text-only item.
        if (dictionary != null && list >= 0 && id >= 0 && list < dictionary.getWordlistCount()) {
            try {
                item = dictionary.getItemAt(list, id);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (item == null) {
            // Keeps what the row says of it, so that the row is found again (buildWhere).
            item = new WordItem();
            item.setText(word);
            item.setListIndex(list);
            item.setGlobalIndex(id);
            item.setVariant(SORT_VARIANT, row.getString(row.getColumnIndexOrThrow("sort_key")));
            // The stored language fills both sides of the pair. An unrecognized code leaves the
            // item without a pair.
            Language language = Language.from(row.getString(row.getColumnIndexOrThrow("language")));
            if (language != null) {
                item.setLanguagePair(new DictionaryPair(language, language));
            }
        }
        return item;
    }

    /** The variant types a row keeps as its sort key and its extras key. */
    public static final int SORT_VARIANT = 2;
    public static final int EXTRAS_VARIANT = 11;

    /** The catalogs an entry lies in, as the path column keeps them ("2/0"); empty at the root. */
    public static String pathOf(WordItem item) {
        return TextUtils.join("/", item.getPath());
    }

    /** The sort text of the entry, which tells apart equal headwords. */
    public static String sortKeyOf(WordItem item) {
        return item.getVariant(SORT_VARIANT);
    }

    /** The dictionary the entry comes from, as the engine column keeps it. */
    public static String engineOf(WordItem item) {
        return Integer.toString(item.getDictionaryId());
    }

    public <T extends app.storage.WordStore> T open() throws SQLiteException {
        // Any handle already held is released first, so reopening does not keep two. The unchecked
        // cast returns the store as the caller's type, e.g. HistoryStore h = new
        // HistoryStore(c).open(). Throws SQLiteException when the helper cannot open the database.
        if (this.database != null) releaseHandle();
        Pair<SQLiteDatabase, Integer> dbInfo = dbHelper.open();
        this.database = dbInfo.first;
        this.dbVersion = dbInfo.second;

        return (T) this;
    }

}
