package game.listeners;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.container.games.PictureQuizActivity;

/**
 * The result of a game's question: right or wrong, the word, the score with this answer's points
 * and the question's place in the round. Its button goes on to the next question (or ends the
 * round after the last), unless the caller gives its own action.
 */
public class QuizResultDialog extends Dialog {
    public QuizResultDialog(final PictureQuizActivity activity, WordItem entry, final boolean correct, final int points,
                            int score, int questionNumber, int questionCount, final Runnable onClose) {
        super(activity);
        activity.onAnswerChecked(correct);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quiz_result_dialog);
        ((TextView) findViewById(R.id.result_title)).setText(correct ? R.string.game_right : R.string.game_wrong_title);
        ((TextView) findViewById(R.id.result_word)).setText(entry.getText());
        ((TextView) findViewById(R.id.result_score)).setText(activity.getString(R.string.game_score,
                score + (correct ? points : 0)));
        ((TextView) findViewById(R.id.result_question)).setText(activity.getString(R.string.game_question,
                questionNumber, questionCount));
        Button next = findViewById(R.id.result_next);
        next.setText(questionNumber >= questionCount ? R.string.game_finish : R.string.game_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClose != null) {
                    onClose.run();
                } else {
                    activity.onResultClosed(correct ? points : 0);
                }
            }
        });
    }
}
