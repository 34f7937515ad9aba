package com.torvibex.container.notes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note the user wrote on a dictionary entry: the entry (its headword, list and global index) and
 * the text. In export files a note is {"word", "list", "id", "note", "time"}.
 */
public class Note {
    /**
     * -1 means the note has not been stored yet.
     */
    public long id = -1;
    public String word;
    public int listIndex = -1;
    public int entryIndex = -1;
    public String text;
    public long time;

    public Note() {
    }

    public Note(String word, int listIndex, int entryIndex, String text) {
        this.word = word;
        this.listIndex = listIndex;
        this.entryIndex = entryIndex;
        this.text = text;
        // New notes are stamped with the current time in milliseconds.
        this.time = System.currentTimeMillis();
    }

    public static Note fromJson(JSONObject object) throws JSONException {
        Note note = new Note();
        // "word" and "note" are required, and a missing one throws JSONException. A missing list
        // or id becomes -1, and a missing time becomes now.
        note.word = object.getString("word");
        note.listIndex = object.optInt("list", -1);
        note.entryIndex = object.optInt("id", -1);
        note.text = object.getString("note");
        note.time = object.optLong("time", System.currentTimeMillis());
        return note;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("word", word)
                .put("list", listIndex)
                .put("id", entryIndex)
                .put("note", text)
                .put("time", time);
    }
}
