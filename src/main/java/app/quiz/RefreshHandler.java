/*
 * Handler that marks the quiz main fragment as loaded and refreshes it on any message;
 * QuizDataInitializer sends one when data preparation ends. The fragment listener is cast to
 * QuizFragmentListener without a check, so any other listener type throws ClassCastException on
 * the first message.
 */
package app.quiz;

import android.os.Handler;
import android.os.Message;

import app.quiz.ui.QuizFragmentListener;

import com.torvibex.container.daos_quiz.ui.DoasQuizMainFragment;

public class RefreshHandler extends Handler {
    public final DoasQuizMainFragment.Listener fragmentListener;

    public RefreshHandler(QuizDataSource parent, DoasQuizMainFragment.Listener fragmentListener){
        this.fragmentListener = fragmentListener;
    }

    @Override
    public void handleMessage(Message msg) {
        QuizFragmentListener listener = (QuizFragmentListener) this.fragmentListener;
        // The fragment is marked loaded before refresh is called on it.
        DoasQuizMainFragment.setLoaded(listener.fragment, true);
        listener.fragment.refresh();
    }
}
