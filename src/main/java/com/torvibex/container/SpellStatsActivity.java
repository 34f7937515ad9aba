/*
 * Shows spelling statistics from the spell_statistics table. getLanguages returns the distinct
 * languages that have rows; the settings screen uses it to show its spelling row and pick a
 * language. onCreate reads the chosen language's rows through readStatistics and shows one line
 * per word. Each query opens its own DatabaseHelper and closes it in a finally block after the
 * cursor has closed.
 */
package com.torvibex.container;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.dictionary.core.Language;
import app.purchase.ClearSpellStatsListener;
import app.storage.db.DatabaseHelper;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The spelling statistics of one language (extra "language"): each word the spelling game asked,
 * with how often it was spelled right, and a button that clears them.
 */
public class SpellStatsActivity extends ChildDrawerActivity {
    public static final String EXTRA_LANGUAGE = "language";
    /**
     * Package-private, so classes in this package share the table name.
     */
    static final String TABLE = "spell_statistics";

    /** The languages that have spelling statistics, in order. */
    public static List<String> getLanguages(Context context) {
        // Opened per call and closed in finally, so the helper is released even when the query
        // throws.
        DatabaseHelper helper = new DatabaseHelper(context).open();
        List<String> languages = new ArrayList<>();
        // true makes the query DISTINCT, so a language appears once however many rows it has;
        // results are ordered by language.
        try (Cursor cursor = helper.db.query(true, TABLE, new String[]{"language"},
                null, null, null, null, "language", null)) {
            while (cursor.moveToNext()) {
                languages.add(cursor.getString(0));
            }
        } finally {
            helper.close();
        }
        return languages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spell_stats_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final String language = getIntent().getStringExtra(EXTRA_LANGUAGE);
        // When Language.from returns null, the title shows the raw extra instead of a name.
        Language known = Language.from(language);
        setTitle(getString(R.string.settings_spell_stats_title) + " - " + (known != null ? known.getName() : language));

        final ListView list = (ListView) findViewById(R.id.spell_stats_list);
        List<String> rows = readStatistics(language);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setEmptyView(findViewById(R.id.spell_stats_empty));
        // With no rows the clear button is disabled and the list falls back to its empty view.
        findViewById(R.id.spell_stats_clear).setEnabled(!rows.isEmpty());
        findViewById(R.id.spell_stats_clear).setOnClickListener(v -> {
            Dialog confirm = new Dialog(this);
            confirm.setContentView(R.layout.spell_stats_confirm);
            confirm.findViewById(R.id.spell_stats_confirm)
                    .setOnClickListener(new ClearSpellStatsListener(confirm, this, language, list));
            confirm.show();
        });
    }

    private List<String> readStatistics(String language) {
        List<String> rows = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(this).open();
        // Groups by word: COUNT(*) counts the rows for the word and SUM(correct) adds their
        // correct values. For example, four rows with correct values 1, 1, 0, 1 give "word: 3/4".
        // Rows are sorted by word, and the language is bound as a parameter.
        try (Cursor cursor = helper.db.query(TABLE, new String[]{"word", "SUM(correct)", "COUNT(*)"},
                "language=?", new String[]{language}, "word", null, "word")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + ": " + cursor.getInt(1) + "/" + cursor.getInt(2));
            }
        } finally {
            helper.close();
        }
        return rows;
    }
}
