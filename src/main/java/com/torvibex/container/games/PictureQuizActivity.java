package com.torvibex.container.games;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.DialogUtils;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import game.listeners.CheckAnswerListener;
import game.listeners.ExitGameListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The picture quiz, and the base of the letter games: a round of questions, each a dictionary
 * word whose letters go into a row of cells; checking the cells shows the result dialog, which
 * leads to the next question, and after the last one back to where the game started. Here each
 * question is an entry's picture, and the letters are tapped on a keyboard.
 */
public class PictureQuizActivity extends ChildDrawerActivity {
    public static final int QUESTIONS = 5;
    /** The tag of the keyboard's key that clears the last letter. */
    public static final String DELETE_KEY = "DEL";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int KEYS_PER_ROW = 7;

    protected GameConfig.Options options;
    protected List<WordItem> questions;
    protected final ArrayList<View> cellViews = new ArrayList<>();
    protected WordItem entry;
    /** The answer's letters as the cells show them: upper case, letters alone. */
    protected String letters;
    private String answer;
    private int score;
    private int questionNumber;
    private int questionCount;

    public static ArrayList<View> getCellViews(PictureQuizActivity activity) {
        return activity.cellViews;
    }

    public static CharSequence getAnswer(PictureQuizActivity activity) {
        return activity.answer;
    }

    public static WordItem getEntry(PictureQuizActivity activity) {
        return activity.entry;
    }

    public static int getScore(PictureQuizActivity activity) {
        return activity.score;
    }

    public static int getQuestionNumber(PictureQuizActivity activity) {
        return activity.questionNumber;
    }

    public static int getQuestionCount(PictureQuizActivity activity) {
        return activity.questionCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = LaunchApplication.instance.getConfig(this).options;
        // The pool is copied because options.words is read-only and shuffling changes the list in
        // place.
        List<WordItem> pool = new ArrayList<>(pickQuestions(options));
        Collections.shuffle(pool);
        // This takes at most QUESTIONS words. For example, a pool of 3 words gives a round of 3
        // questions.
        questions = pool.subList(0, Math.min(QUESTIONS, pool.size()));
        questionCount = questions.size();
        // With no words at all, the screen closes before any layout is set.
        if (questionCount == 0) {
            Toast.makeText(this, R.string.game_no_words, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Questions are numbered from 1, and the question shown is at index questionNumber - 1.
        questionNumber = 1;
        showQuestion();
    }

    /** The words the questions are drawn from: those with a picture. */
    protected List<WordItem> pickQuestions(GameConfig.Options options) {
        return options.getPictureWords();
    }

    /** Lays out the screen anew for the current question. */
    protected void showQuestion() {
        // Each question inflates the layout again, which drops the previous cells and keyboard.
        // cellViews is cleared below to match.
        setContentView(R.layout.game_activity);
        getSupportActionBar().show();
        entry = questions.get(questionNumber - 1);
        answer = entry.getText();
        // Upper case so the answer's letters match the keyboard's keys. There is one cell per
        // character of this string.
        letters = DialogUtils.normalize(answer).toUpperCase();
        LinearLayout cells = findViewById(R.id.game_cells);
        cellViews.clear();
        for (int i = 0; i < letters.length(); i++) {
            View cell = getLayoutInflater().inflate(R.layout.game_cell, cells, false);
            cells.addView(cell);
            cellViews.add(cell);
        }
        TextView progress = findViewById(R.id.game_progress);
        progress.setText(getString(R.string.game_question, questionNumber, questionCount) + "   "
                + getString(R.string.game_score, score));
        findViewById(R.id.exit_from_game).setOnClickListener(new ExitGameListener(this));
        findViewById(R.id.check_answer).setOnClickListener(new CheckAnswerListener(this, progress));
        showClue();
    }

    /** The question: the entry's picture; the answer is tapped on the keyboard. */
    protected void showClue() {
        ImageView picture = findViewById(R.id.game_picture);
        picture.setVisibility(View.VISIBLE);
        picture.setImageBitmap(loadPicture(options.dictionary, entry));
        buildKeyboard(true);
    }

    /** Keys for the Latin letters and any other letter of the answer; a delete key if asked. */
    protected void buildKeyboard(boolean withDelete) {
        // The keyboard holds A to Z, plus every other letter of the answer, added once each, so
        // every letter of the answer has a key.
        StringBuilder keys = new StringBuilder(ALPHABET);
        for (char c : letters.toCharArray()) {
            if (keys.indexOf(String.valueOf(c)) < 0) {
                keys.append(c);
            }
        }
        LinearLayout keyboard = findViewById(R.id.game_keyboard);
        keyboard.setVisibility(View.VISIBLE);
        LinearLayout row = null;
        // The delete key, when asked for, is the last key.
        int count = keys.length() + (withDelete ? 1 : 0);
        for (int i = 0; i < count; i++) {
            // A new row starts every KEYS_PER_ROW keys. The first key starts one, so row is set
            // before it is used. For example, 26 letters plus delete make 27 keys in 4 rows: 7, 7,
            // 7 and 6.
            if (i % KEYS_PER_ROW == 0) {
                row = new LinearLayout(this);
                keyboard.addView(row);
            }
            final Button key = new Button(this);
            // Zero width with weight 1 makes the keys of a row share its width equally.
            key.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (i < keys.length()) {
                final char letter = keys.charAt(i);
                key.setText(String.valueOf(letter));
                key.setTag(String.valueOf(letter));
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key, letter);
                    }
                });
            } else {
                key.setText(R.string.game_delete);
                key.setTag(DELETE_KEY);
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDelete();
                    }
                });
            }
            row.addView(key);
        }
    }

    /** A letter key puts its letter into the first empty cell. */
    protected void onKey(Button key, char letter) {
        // When every cell is filled, the letter is dropped.
        for (View cell : cellViews) {
            TextView text = cell.findViewById(R.id.cell_text_view);
            if (text.getText().length() == 0) {
                text.setText(String.valueOf(letter));
                return;
            }
        }
    }

    /** The delete key empties the last filled cell. */
    protected void onDelete() {
        // With every cell empty there is nothing to clear.
        for (int i = cellViews.size() - 1; i >= 0; i--) {
            TextView text = cellViews.get(i).findViewById(R.id.cell_text_view);
            if (text.getText().length() > 0) {
                text.setText("");
                return;
            }
        }
    }

    /** An answer was checked (its result dialog is made); the word quiz keeps it in its statistics. */
    public void onAnswerChecked(boolean correct) {
    }

    /** After the result dialog: the answer's points count, then the next question or the end. */
    public void onResultClosed(int points) {
        // The points are added before the end test, so the last answer counts too. After the last
        // question the game closes.
        score += points;
        if (questionNumber >= questionCount) {
            finish();
            return;
        }
        questionNumber++;
        showQuestion();
    }

    /** The entry's picture; a drawn (SVG) picture is rendered first. */
    static Bitmap loadPicture(Dictionary dictionary, WordItem item) {
        // Without picture bytes the result is null, and the ImageView shows nothing.
        byte[] bytes = dictionary.getPicture(item.getPictureIndex(), 0);
        if (bytes == null) {
            return null;
        }
        // Markup bytes are rendered to PNG first, since BitmapFactory decodes only raster images.
        if (Utils.hasMarkupSignature(bytes)) {
            bytes = Dictionary.renderSvgToPng(bytes, 0, 0);
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
