package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import app.catalog.Product2;
import app.dictionary.purchase.db.NotesDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The database of one product's word lists: the history, the favourites (with their folders) and
 * the notes. One helper per product; the database stays open while any store holds a handle.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final int VERSION = 1;

    /** Rows are words (folder_flag 0) or folders (folder_flag 1); a null parent_folder_id is the root. */
    static final String WORD_COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, language TEXT, word TEXT,"
            + " path TEXT, time INTEGER, list INTEGER, id INTEGER, engine TEXT, sort_key TEXT, extras_key TEXT,"
            + " folder_flag INTEGER NOT NULL DEFAULT 0, parent_folder_id INTEGER)";

    /**
     * Keyed by product id and guarded by getInstance's lock. Helpers are never removed.
     */
    static final Map<String, DatabaseHelper> helpers = new HashMap<>();

    private final Set<Integer> handles = new HashSet<>();
    private int lastHandle;

    public static synchronized DatabaseHelper getInstance(Context context, Product2 product) {
        DatabaseHelper helper = helpers.get(product.id);
        if (helper == null) {
            // The application context is kept for the life of the helper.
            helper = new DatabaseHelper(context.getApplicationContext(), "words_" + product.id + ".db");
            helpers.put(product.id, helper);
        }
        return helper;
    }

    DatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history" + WORD_COLUMNS);
        db.execSQL("CREATE TABLE favorites" + WORD_COLUMNS);
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, list INTEGER,"
                + " id INTEGER, note TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The notes of this product. */
    public NotesDao getNotesDao() {
        // A new DAO on every call.
        return new NotesDao(this);
    }

    /** The open database and the handle that release() takes back. */
    public synchronized Pair<SQLiteDatabase, Integer> open() {
        // This opens the database again if it was closed when the last handle was released.
        SQLiteDatabase database = getWritableDatabase();
        // Handles count up from 1, so each open() gets its own handle.
        Integer handle = ++lastHandle;
        handles.add(handle);
        return Pair.create(database, handle);
    }

    /** Takes a handle back; the database closes when no handle is left. */
    public synchronized void release(Integer handle) {
        // An unknown or already released handle changes nothing. Only the last release closes the
        // database.
        if (handles.remove(handle) && handles.isEmpty()) {
            close();
        }
    }
}
