/*
 * Opens the spelling game's SQLite statistics database, creating its single table when the file is
 * first made; open() keeps the writable handle in db until close() clears it.
 */
package app.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The spelling game's database: its statistics per language (table spell_statistics).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE = "spell_statistics.db";

    public SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        // Schema version 1; a higher number would run onUpgrade, which leaves the table as it is.
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE spell_statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT, language TEXT,"
                + " word TEXT, time INTEGER, correct INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DatabaseHelper open() {
        db = getWritableDatabase();
        return this;
    }

    @Override
    public synchronized void close() {
        // Nulls the handle before the helper closes the database, so db stays null until open() is
        // called again.
        db = null;
        super.close();
    }
}
