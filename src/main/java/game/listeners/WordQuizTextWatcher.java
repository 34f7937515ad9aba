/*
 * Mirrors an EditText into the word quiz's letter cells by comparing the text length with the
 * activity's typed-length counter. A longer text puts its last char, uppercased, into the first
 * empty cell. Any other change clears the last filled cell. Each change therefore moves exactly
 * one cell, whatever was actually pasted or edited. When the first letter is shown, cell 0 is
 * rewritten with the word's first letter after every change.
 */
package game.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oup.elt.collocations.R;
import com.torvibex.container.games.WordQuizActivity;

/**
 * This class copies the text typed by the user into the letter cells of the word quiz.
 */
public class WordQuizTextWatcher implements TextWatcher {
    @NonNull
    public final WordQuizActivity activity;

    /**
     * Constructs this object.
     *
     * @param activity is the activity using the instance of this class as text watcher
     *                 associated with some {@code EditText} views.
     */
    public WordQuizTextWatcher(@NonNull WordQuizActivity activity) {
        this.activity = activity;
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int j, int k) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The counter moves by one per call. For example, with counter 2 and cells "A","B","",
        // typing gives "abc": the counter becomes 3 and the third cell gets "C".
        if (editable.length() > WordQuizActivity.getTypedLength(activity)) {
            WordQuizActivity.increaseTypedLength(activity);
            for (int i = 0; i < WordQuizActivity.getCellViews(activity).size(); i++) {
                TextView textView = WordQuizActivity.getCellViews(activity).get(i).findViewById(R.id.cell_text_view);
                if (textView.getText().equals("")) {
                    textView.setText(("" + editable.charAt(editable.toString().length() - 1)).toUpperCase());
                    break;
                }
            }
        } else {
            // A same-length replacement also lands here, lowering the counter and clearing a cell.
            WordQuizActivity.decreaseTypedLength(activity);
            for (int i = WordQuizActivity.getCellViews(activity).size() - 1; i > -1; i--) {
                TextView textView = WordQuizActivity.getCellViews(activity).get(i).findViewById(R.id.cell_text_view);
                if (!textView.getText().equals("")) {
                    textView.setText("");
                    break;
                }
            }
        }

        // Runs last, so the shown first letter comes back even after a deletion has cleared cell
        // 0.
        if (WordQuizActivity.isFirstLetterShown(activity)) {
            TextView textView = WordQuizActivity.getCellViews(activity)
                    .get(0).findViewById(R.id.cell_text_view);
            textView.setText(("" + WordQuizActivity.getWord(activity).charAt(0)).toUpperCase());
        }
    }
}
