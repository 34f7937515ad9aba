package com.torvibex.dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.container.core.flashcards.ImportExportManager;
import app.dictionary.core.list.ListView2;
import app.dictionary.handlers.NotesItemClickListener;
import app.dictionary.handlers.NotesSyncHandler;
import app.purchase.DialogUtils;
import app.storage.StoredWordAdapter;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.container.notes.Note;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notes on entries, newest first: each entry's headword with its note. A tap opens the entry's
 * article; the menu exports the notes to a file and imports such a file.
 */
public class NotesActivity extends ActionBarActivity {
    public ListView2 list;
    public StoredWordAdapter adapter;
    public final ImportExportManager transfer = new ImportExportManager(new NotesSyncHandler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stored_words);
        ((TextView) findViewById(R.id.empty)).setText(R.string.notes_empty);
        setTitle(R.string.notes_title);
        list = new ListView2((ListView) findViewById(R.id.list));
        list.listView.setEmptyView(findViewById(R.id.empty));
        list.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new StoredWordAdapter(this);
        list.setAdapter(adapter);
        list.setItemClickListener(new NotesItemClickListener(this));
    }

    /** Shown (again): opening a note stores it again, and the article screen may change it. */
    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    /** Reads the notes again from their store. */
    public void reload() {
        List<Note> notes;
        try {
            notes = DialogUtils.getNotesDatabase(this).getNotesDao().getAllNotes();
        } catch (SQLException e) {
            e.printStackTrace();
            notes = Collections.emptyList();
        }
        Dictionary dictionary = HistoryActivity.getDictionary();
        List<WordItem> items = new ArrayList<>(notes.size());
        List<String> texts = new ArrayList<>(notes.size());
        for (Note note : notes) {
            WordItem item = null;
            if (dictionary != null && note.listIndex >= 0 && note.entryIndex >= 0
                    && note.listIndex < dictionary.getWordlistCount()) {
                try {
                    item = dictionary.getItemAt(note.listIndex, note.entryIndex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            if (item == null) {
                // An entry the dictionary does not have: listed, but it opens nothing.
                item = new WordItem();
                item.setText(note.word);
            }
            item.setFromHistory(true);
            items.add(item);
            texts.add(note.text);
        }
        adapter.setItems(items, texts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transfer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return transfer.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        transfer.onActivityResult(this, requestCode, resultCode, data);
    }
}
