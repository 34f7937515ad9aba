/*
 * Turns a chosen quiz in the list into a new quiz screen, passing the quiz index as an intent
 * extra.
 */
package app.quiz.ui;

import android.content.Intent;

import com.torvibex.container.daos_quiz.ui.DoasQuizActivity;
import com.torvibex.container.daos_quiz.ui.DoasQuizMainFragment;

/**
 * The quiz list's listener: a chosen quiz opens in the quiz screen.
 */
public class QuizFragmentListener implements DoasQuizMainFragment.Listener {
    public final DoasQuizMainFragment fragment;

    public QuizFragmentListener(DoasQuizMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onQuizSelected(int index) {
        // getActivity() supplies the intent's context, so this only works while the fragment is
        // attached.
        fragment.startActivity(new Intent(fragment.getActivity(), DoasQuizActivity.class)
                .putExtra(DoasQuizActivity.EXTRA_QUIZ, index));
    }
}
