package com.torvibex.container.games;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;

import game.listeners.CheckAnswerListener;

import java.util.List;

/**
 * Hangman: each question is a hidden dictionary word; a guessed letter shows wherever it stands in
 * the word, a letter not in it is a miss. The question is won when every letter shows and lost at
 * the last allowed miss.
 */
public class HangManActivity extends PictureQuizActivity {
    public static final int MAX_MISSES = 6;

    private int misses;

    @Override
    protected List<WordItem> pickQuestions(GameConfig.Options options) {
        return options.words;
    }

    @Override
    protected void showClue() {
        misses = 0;
        // The check button is hidden because onKey checks the answer itself once the question is
        // decided.
        findViewById(R.id.check_answer).setVisibility(View.GONE);
        showMisses();
        // There is no delete key, so a guess cannot be taken back.
        buildKeyboard(false);
    }

    private void showMisses() {
        ((TextView) findViewById(R.id.game_clue)).setText(getString(R.string.game_misses, MAX_MISSES - misses));
    }

    /** A guess: each key is used once. The last letter found or the last miss ends the question. */
    @Override
    protected void onKey(Button key, char letter) {
        // The used key is disabled so the same letter cannot be guessed, or counted as a miss,
        // twice.
        key.setEnabled(false);
        boolean found = false;
        boolean complete = true;
        for (int i = 0; i < letters.length(); i++) {
            TextView text = cellViews.get(i).findViewById(R.id.cell_text_view);
            if (letters.charAt(i) == letter) {
                text.setText(String.valueOf(letter));
                found = true;
            }
            // This is tested after the letter is placed, and it counts the cells filled by earlier
            // guesses too.
            complete &= text.getText().length() > 0;
        }
        if (!found) {
            misses++;
            showMisses();
        }
        // With MAX_MISSES at 6, the sixth miss ends the question, when the clue shows 0 misses
        // left.
        if (complete || misses >= MAX_MISSES) {
            new CheckAnswerListener(this, (TextView) findViewById(R.id.game_clue)).onClick(key);
        }
    }
}
