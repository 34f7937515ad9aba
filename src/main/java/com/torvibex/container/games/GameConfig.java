package com.torvibex.container.games;

import android.app.Activity;

import app.purchase.DialogUtils;
import app.quiz.QuizDataSource;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The games' settings for one screen: which headwords of the dictionary the letter games can use.
 */
public class GameConfig {
    public final Options options;

    /** The longest word is as long as a row of letter cells that fits across the screen. */
    public GameConfig(Activity activity, Dictionary dictionary) {
        // Each letter cell takes its size plus a margin on both sides. For example, a 40 px cell
        // with 4 px margins takes 48 px, so a 1080 px wide screen fits 1080 / 48 = 22 letters
        // (integer division rounds down).
        int cell = activity.getResources().getDimensionPixelSize(R.dimen.game_cell_size)
                + 2 * activity.getResources().getDimensionPixelSize(R.dimen.game_cell_margin);
        options = new Options(dictionary, activity.getResources().getDisplayMetrics().widthPixels / cell);
    }

    /** The words of the letter games. */
    public static class Options {
        public static final int MIN_LETTERS = 3;
        public final Dictionary dictionary;
        public final int maxLetters;
        /** The headwords that are letters alone (accents aside), MIN_LETTERS to maxLetters of them. */
        public final List<WordItem> words;

        public Options(Dictionary dictionary, int maxLetters) {
            this.dictionary = dictionary;
            this.maxLetters = maxLetters;
            List<WordItem> fit = new ArrayList<>();
            // With no dictionary the list stays empty, so isEnabled() is false and no letter game
            // is offered.
            if (dictionary != null) {
                for (WordItem item : QuizDataSource.headwords(dictionary)) {
                    String word = item.getText();
                    // A word counts only if normalizing it keeps every character. There must be
                    // one cell per character of the word.
                    int letters = DialogUtils.normalize(word).length();
                    if (letters == word.length() && letters >= MIN_LETTERS && letters <= maxLetters) {
                        fit.add(item);
                    }
                }
            }
            // Read-only, so callers share this list. Anyone who reorders it must copy it first.
            words = Collections.unmodifiableList(fit);
        }

        /** Whether the letter games have words to play with. */
        public boolean isEnabled() {
            return !words.isEmpty();
        }

        /** The words whose entry has a picture. */
        public List<WordItem> getPictureWords() {
            List<WordItem> pictures = new ArrayList<>();
            for (WordItem item : words) {
                if (item.getPictureIndex() >= 0) {
                    pictures.add(item);
                }
            }
            return pictures;
        }
    }
}
