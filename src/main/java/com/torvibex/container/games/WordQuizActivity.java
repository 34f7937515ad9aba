package com.torvibex.container.games;

import android.content.ContentValues;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.quiz.QuizDataSource;
import app.storage.db.DatabaseHelper;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;

import game.listeners.WordQuizTextWatcher;

import java.util.List;

/**
 * The word quiz: each question is an entry's article with its headword hidden; the word is typed,
 * and the typed letters fill the cells. A long word shows its first letter.
 */
public class WordQuizActivity extends PictureQuizActivity {
    /** From this many letters on, the first letter is given. */
    public static final int FIRST_LETTER_FROM = 7;

    private int typedLength;
    private boolean firstLetterShown;

    public static int getTypedLength(WordQuizActivity activity) {
        return activity.typedLength;
    }

    public static void increaseTypedLength(WordQuizActivity activity) {
        activity.typedLength++;
    }

    public static void decreaseTypedLength(WordQuizActivity activity) {
        activity.typedLength--;
    }

    public static boolean isFirstLetterShown(WordQuizActivity activity) {
        return activity.firstLetterShown;
    }

    /** The word asked for, as the cells show it. */
    public static String getWord(WordQuizActivity activity) {
        return activity.letters;
    }

    /** The spelling statistics (table spell_statistics) keep each word asked, and whether it was spelled right. */
    @Override
    public void onAnswerChecked(boolean correct) {
        // Each checked answer adds one row: the language, the word, the time in milliseconds, and
        // 1 or 0 for right or wrong.
        DatabaseHelper helper = new DatabaseHelper(this).open();
        ContentValues row = new ContentValues();
        row.put("language", entry.getLanguageCode());
        row.put("word", entry.getText());
        row.put("time", System.currentTimeMillis());
        row.put("correct", correct ? 1 : 0);
        helper.db.insert("spell_statistics", null, row);
        helper.close();
    }

    @Override
    protected List<WordItem> pickQuestions(GameConfig.Options options) {
        return options.words;
    }

    @Override
    protected void showClue() {
        ((TextView) findViewById(R.id.game_clue)).setText(QuizDataSource.clue(options.dictionary, entry));
        // The count starts again for each question.
        typedLength = 0;
        // A 7-letter word shows its first letter and takes 6 typed letters. A 6-letter word shows
        // none and takes all 6.
        firstLetterShown = letters.length() >= FIRST_LETTER_FROM;
        if (firstLetterShown) {
            ((TextView) cellViews.get(0).findViewById(R.id.cell_text_view)).setText(letters.substring(0, 1));
        }
        EditText input = findViewById(R.id.game_input);
        input.setVisibility(View.VISIBLE);
        // The input may hold only as many characters as there are empty cells.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(letters.length() - (firstLetterShown ? 1 : 0))});
        // Each question inflates a new layout, so this watcher goes onto a fresh EditText rather
        // than stacking on the old one.
        input.addTextChangedListener(new WordQuizTextWatcher(this));
        input.requestFocus();
    }
}
