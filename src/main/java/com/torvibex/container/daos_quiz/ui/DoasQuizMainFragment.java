package com.torvibex.container.daos_quiz.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.quiz.QuizDataSource;
import app.quiz.ui.QuizFragmentListener;

import com.oup.elt.collocations.R;
import com.torvibex.container.daos_quiz.quiz_db.AchievementItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizItem;
import com.torvibex.dictionary.LaunchApplication;

import java.sql.SQLException;
import java.util.List;

/**
 * The quiz's main page: the quizzes, each with how many of its questions are answered right, and
 * the achievements, earned or not. The data is (re)loaded each time the page is shown.
 */
public class DoasQuizMainFragment extends Fragment {
    /** What the page tells its host. */
    public interface Listener {
        /** The user chose quiz number index (from 0). */
        void onQuizSelected(int index);
    }

    /**
     * The source is opened in onCreate and closed in onDestroy.
     */
    private QuizDataSource source;
    private Listener listener;
    private boolean loaded;

    /**
     * loaded decides whether refresh draws the lists or the loading sign.
     */
    public static void setLoaded(DoasQuizMainFragment fragment, boolean loaded) {
        fragment.loaded = loaded;
    }

    public static boolean isLoaded(DoasQuizMainFragment fragment) {
        return fragment.loaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = new QuizFragmentListener(this);
        try {
            source = new QuizDataSource(requireContext(), LaunchApplication.getCurrentProduct().id, listener);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.doas_quiz_main_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is cleared before load(), so refresh shows the loading sign and empty lists until
        // loaded is set true again.
        loaded = false;
        refresh();
        source.load();
    }

    @Override
    public void onDestroy() {
        source.close();
        super.onDestroy();
    }

    /** Shows the data as loaded, or that it is loading. */
    public void refresh() {
        View root = getView();
        // Before onCreateView, or after the view is gone, there is nothing to fill.
        if (root == null) {
            return;
        }
        root.findViewById(R.id.quiz_loading).setVisibility(loaded ? View.GONE : View.VISIBLE);
        LinearLayout quizzes = root.findViewById(R.id.quiz_list);
        LinearLayout achievements = root.findViewById(R.id.achievement_list);
        // The rows are rebuilt from scratch on every call, so repeated refreshes never duplicate
        // them.
        quizzes.removeAllViews();
        achievements.removeAllViews();
        if (!loaded) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < source.getQuizCount(); i++) {
            List<QuizItem> quiz = source.getQuiz(i);
            // This counts the items whose latest answer was right. Quiz index 0 is shown as quiz
            // 1.
            int right = 0;
            for (QuizItem item : quiz) {
                right += item.isCorrect() ? 1 : 0;
            }
            View row = addRow(inflater, quizzes, getString(R.string.quiz_title, i + 1),
                    getString(R.string.quiz_progress, right, quiz.size()));
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onQuizSelected(index);
                }
            });
        }
        for (AchievementItem item : source.achievementDao.getAchievements()) {
            View row = addRow(inflater, achievements, item.getText(),
                    getString(item.isAchieved() ? R.string.achievement_unlocked : R.string.achievement_locked));
            // The activated state marks the achievements that are earned.
            row.setActivated(item.isAchieved());
        }
    }

    private static View addRow(LayoutInflater inflater, LinearLayout list, String title, String state) {
        View row = inflater.inflate(R.layout.doas_quiz_row, list, false);
        ((TextView) row.findViewById(R.id.quiz_row_title)).setText(title);
        ((TextView) row.findViewById(R.id.quiz_row_state)).setText(state);
        list.addView(row);
        return row;
    }
}
