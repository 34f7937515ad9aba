/*
 * Reads and writes note rows (word, list, entry index, text, time) through a DatabaseHelper,
 * opening a handle for each access and releasing it by its number in a finally block. getAllNotes
 * loads every row, newest first. saveNotes replaces notes keyed by word and list in one
 * transaction. addWord re-saves a matching note with the current time. relocate rewrites each
 * note's list and entry index against a dictionary. Android's unchecked SQLException is wrapped in
 * java.sql.SQLException.
 */
package app.dictionary.purchase.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import app.storage.DatabaseHelper;
import app.storage.WordStore;
import app.storage.local.db.sync.errors.NotesStorageException;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.torvibex.container.Utils;
import com.torvibex.container.notes.Note;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notes of a product, in the notes table of its database. A note on an entry that already has
 * one replaces it.
 */
public class NotesDao {
    public final DatabaseHelper helper;

    public NotesDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    /** Every note, newest first. */
    public List<Note> getAllNotes() throws SQLException {
        // The Integer in the pair is what release takes back in the finally block, so each open is
        // matched by one release even when the query throws.
        Pair<SQLiteDatabase, Integer> handle = open();
        Cursor c = null;
        try {
            c = handle.first.query("notes", new String[]{"_id", "word", "list", "id", "note", "time"},
                    null, null, null, null, "time DESC");
            List<Note> notes = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                // Columns are read by their place in the projection above: 0 _id, 1 word, 2 list,
                // 3 id, 4 note, 5 time.
                Note note = new Note(c.getString(1), c.getInt(2), c.getInt(3), c.getString(4));
                note.id = c.getLong(0);
                note.time = c.getLong(5);
                notes.add(note);
            }
            return notes;
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        } finally {
            Utils.closeCursor(c);
            helper.release(handle.second);
        }
    }

    /** Stores the notes in one transaction: all of them, or none when one cannot be stored. */
    public void saveNotes(List<Note> notes) throws SQLException, NotesStorageException {
        // Every note is checked before the database is opened. One note with an empty word or text
        // rejects the whole list, and nothing is written.
        for (Note note : notes) {
            if (TextUtils.isEmpty(note.word) || TextUtils.isEmpty(note.text)) {
                throw new NotesStorageException("A note needs a word and a text");
            }
        }
        Pair<SQLiteDatabase, Integer> handle = open();
        SQLiteDatabase database = handle.first;
        database.beginTransaction();
        try {
            for (Note note : notes) {
                // Deleting the row with the same word and list before inserting makes the saved
                // note replace the earlier one. For example, a second note on word "run" in list 2
                // leaves only the new row.
                database.delete("notes", "word = ? AND list = ?",
                        new String[]{note.word, Integer.toString(note.listIndex)});
                ContentValues values = new ContentValues();
                values.put("word", note.word);
                values.put("list", note.listIndex);
                values.put("id", note.entryIndex);
                values.put("note", note.text);
                values.put("time", note.time);
                // insertOrThrow makes a failed insert raise, which skips setTransactionSuccessful,
                // so endTransaction rolls back every note of this call. The new row id is written
                // back into the note.
                note.id = database.insertOrThrow("notes", null, values);
            }
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        } finally {
            database.endTransaction();
            helper.release(handle.second);
        }
    }

    /** The note of an entry (its word in its list) is stored again as the newest; an entry without one stays so. */
    public void addWord(WordItem item) {
        try {
            for (Note note : getAllNotes()) {
                // Only the first match is re-saved. saveNotes deletes its old row and inserts a
                // new one with the current time, so it sorts first in getAllNotes.
                if (note.word.equals(item.getText()) && note.listIndex == item.getListIndex()) {
                    note.time = System.currentTimeMillis();
                    saveNotes(Collections.singletonList(note));
                    return;
                }
            }
        } catch (SQLException | NotesStorageException e) {
            e.printStackTrace();
        }
    }

    /** Points each note at its word's entry in the dictionary now open (one base replaced by another). */
    public void relocate(Dictionary dictionary) throws SQLException {
        // All notes are read first, on a handle opened and released inside getAllNotes, before a
        // second handle is opened for the updates. The updates run outside a transaction.
        List<Note> notes = getAllNotes();
        Pair<SQLiteDatabase, Integer> handle = open();
        try {
            for (Note note : notes) {
                WordItem found = WordStore.locate(dictionary, note.word, note.listIndex);
                ContentValues values = new ContentValues();
                // The lookup uses the note's stored list index. When locate returns null, both
                // list and id become -1.
                values.put("list", found != null ? found.getListIndex() : -1);
                values.put("id", found != null ? found.getGlobalIndex() : -1);
                handle.first.update("notes", values, "_id = ?", new String[]{Long.toString(note.id)});
            }
        } finally {
            helper.release(handle.second);
        }
    }

    /**
     * Turns the unchecked Android SQLException from helper.open into the checked
     * java.sql.SQLException that the public methods declare.
     */
    private Pair<SQLiteDatabase, Integer> open() throws SQLException {
        try {
            return helper.open();
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }
}
