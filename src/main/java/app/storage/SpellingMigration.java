package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrivo.core.Dictionary;

/**
 * The one-time update of the spelling base (the words the spelling game keeps, with their entry)
 * after a Chinese dictionary changed: each word is looked up again in its list and gets its new
 * entry, or is dropped when the list no longer has it.
 */
public class SpellingMigration {
    static final String DATABASE = "spelling.db";
    static final String TABLE = "words";

    public final Context context;
    public SQLiteDatabase database;

    public SpellingMigration(Context context) {
        this.context = context;
    }

    /** The key the done update is recorded under. */
    public static String getPrefKey() {
        return "spelling_base_updated";
    }

    public SpellingMigration open() {
        // When the file does not exist yet, the table is created empty, and update() then has
        // nothing to do.
        database = new SQLiteOpenHelper(context, DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, word TEXT, list INTEGER, position INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return this;
    }

    public void update(Dictionary dictionary) {
        // update() needs open() first. It switches lists, so the current one is saved and selected
        // again in finally.
        int current = dictionary.getCurrentWordlistIndex();
        Cursor cursor = database.query(TABLE, new String[]{"_id", "word", "list"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Kept as text to serve as the argument of the "_id = ?" clauses.
                String id = String.valueOf(cursor.getLong(0));
                int list = cursor.getInt(2);
                int position = -1;
                // A list index the dictionary no longer has leaves position at -1, so the row is
                // deleted.
                if (list >= 0 && list < dictionary.getWordlistCount()) {
                    dictionary.selectWordlist(list);
                    dictionary.resetWordSelection();
                    // A negative index means the word is not in the list, so the row is deleted.
                    position = dictionary.findWordIndex(cursor.getString(1));
                }
                if (position < 0) {
                    database.delete(TABLE, "_id = ?", new String[]{id});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("position", position);
                    database.update(TABLE, values, "_id = ?", new String[]{id});
                }
            }
        } finally {
            cursor.close();
            dictionary.selectWordlist(current);
        }
    }

    public void close() {
        if (database != null) {
            database.close();
            // Set to null so a second close() does nothing; open() is needed before the next
            // update().
            database = null;
        }
    }
}
