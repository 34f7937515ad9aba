package com.torvibex.container.daos_quiz.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quiz.AchievementTracker;
import app.quiz.QuizDataSource;

import com.evrivo.core.Dictionary;
import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;
import com.torvibex.container.daos_quiz.quiz_db.AchievementItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizParam;
import com.torvibex.dictionary.LaunchApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Plays one quiz: each question shows an article with its headword hidden and offers headwords to
 * choose from; one answer a question. Each answer is stored with the question, and the
 * achievements it earns are unlocked; the last question ends the quiz with the score and the
 * achievements earned in it.
 */
public class DoasQuizActivity extends ChildDrawerActivity {
    /** Extra: the number of the quiz (from 0). */
    public static final String EXTRA_QUIZ = "quiz";
    /**
     * This is the number of choices per question, the right one included. A question gets fewer
     * when the quiz items hold fewer than three other distinct words.
     */
    private static final int CHOICES = 4;

    private QuizDataSource source;
    private AchievementTracker tracker;
    private Dictionary dictionary;
    private List<QuizItem> quiz;
    private final Random random = new Random();
    /** The question shown. */
    public QuizItem current;
    private int position;
    private int score;
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doas_quiz_activity);
        try {
            // A SQLException becomes unchecked, so the screen does not start without its database.
            source = new QuizDataSource(this, LaunchApplication.getCurrentProduct().id, null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // All items are loaded before the quiz and the tracker. The wrong choices are drawn from
        // all of them, not only from this quiz.
        source.quizItems = source.quizItemDao.getAll();
        quiz = source.getQuiz(getIntent().getIntExtra(EXTRA_QUIZ, 0));
        tracker = new AchievementTracker(source.achievementDao, source.quizParamDao, source.quizItems.size());
        dictionary = LaunchApplication.getCurrentController().getCurrentDictionary();
        findViewById(R.id.quiz_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.quiz_full_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullEntry();
            }
        });
        showQuestion();
    }

    @Override
    protected void onDestroy() {
        // Only leaving for good before the end counts as abandoned. A configuration change
        // destroys the activity without finishing it.
        if (!completed && isFinishing()) {
            tracker.quizAbandoned();
        }
        source.close();
        super.onDestroy();
    }

    private void showQuestion() {
        // position starts at 0, and next() advances it before calling this.
        current = quiz.get(position);
        ((TextView) findViewById(R.id.quiz_counter)).setText(getString(R.string.game_question, position + 1, quiz.size()));
        ((TextView) findViewById(R.id.quiz_clue)).setText(QuizDataSource.clue(dictionary,
                dictionary.getItemAt(current.getListIndex(), current.getGlobalIndex())));
        ((TextView) findViewById(R.id.quiz_feedback)).setText("");
        findViewById(R.id.quiz_full_entry).setVisibility(View.GONE);
        // Next stays off until an answer is given, and answering disables the choices, so each
        // question takes one answer.
        findViewById(R.id.quiz_next).setEnabled(false);
        LinearLayout choices = findViewById(R.id.quiz_choices);
        choices.removeAllViews();
        for (final String word : choicesFor(current)) {
            Button button = new Button(this);
            button.setText(word);
            button.setTag(word);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(word);
                }
            });
            choices.addView(button);
        }
    }

    /** The right headword and up to three others, in random order. */
    private List<String> choicesFor(QuizItem question) {
        List<String> others = new ArrayList<>();
        for (QuizItem item : source.quizItems) {
            // Words equal to the answer and repeated words are skipped, so no choice shows twice.
            // For the items cat, dog, cat and owl with the question cat, this leaves [dog, owl],
            // which gives three choices.
            if (!item.getWord().equals(question.getWord()) && !others.contains(item.getWord())) {
                others.add(item.getWord());
            }
        }
        Collections.shuffle(others, random);
        // Math.min keeps subList within the list when there are fewer than three other words.
        List<String> choices = new ArrayList<>(others.subList(0, Math.min(CHOICES - 1, others.size())));
        choices.add(question.getWord());
        Collections.shuffle(choices, random);
        return choices;
    }

    private void answer(String word) {
        boolean right = word.equals(current.getWord());
        // attempts counts every answer, while correct holds only the latest one.
        current.setAttempts(current.getAttempts() + 1);
        current.setCorrect(right);
        current.setLastAnswerTime(System.currentTimeMillis());
        try {
            // The answer is stored at once, so it is kept even if the quiz is left before the end.
            source.quizItemDao.update(current);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        if (right) {
            score++;
        }
        tracker.checkQuizAchievements(source.getCorrectCount(), current);
        LinearLayout choices = findViewById(R.id.quiz_choices);
        // selected marks the right word; activated marks a wrong pick.
        for (int i = 0; i < choices.getChildCount(); i++) {
            View button = choices.getChildAt(i);
            button.setEnabled(false);
            button.setSelected(current.getWord().equals(button.getTag()));
            button.setActivated(!right && word.equals(button.getTag()));
        }
        ((TextView) findViewById(R.id.quiz_feedback)).setText(right ? getString(R.string.game_right)
                : getString(R.string.game_wrong, current.getWord()));
        findViewById(R.id.quiz_full_entry).setVisibility(View.VISIBLE);
        findViewById(R.id.quiz_next).setEnabled(true);
    }

    /** The question's whole article; each view counts towards the achievements for it. */
    private void showFullEntry() {
        // The full-entry button is hidden again below and shown only after an answer, so this
        // counts at most one view per question.
        QuizParam params = source.quizParamDao.getParam();
        params.setFullEntryViews(params.getFullEntryViews() + 1);
        source.quizParamDao.updateParam(params);
        tracker.checkSeeFullEntry();
        ((TextView) findViewById(R.id.quiz_clue)).setText(QuizDataSource.articleText(dictionary,
                dictionary.getItemAt(current.getListIndex(), current.getGlobalIndex())));
        findViewById(R.id.quiz_full_entry).setVisibility(View.GONE);
    }

    private void next() {
        // After the last question, position equals the size and the quiz ends.
        if (++position < quiz.size()) {
            showQuestion();
            return;
        }
        // This is set before anything else, so onDestroy does not count a finished quiz as
        // abandoned.
        completed = true;
        tracker.checkQuizCompleted(score, quiz);
        StringBuilder earned = new StringBuilder();
        for (AchievementItem item : tracker.unlocked) {
            earned.append('\n').append(item.getText());
        }
        ((TextView) findViewById(R.id.quiz_counter)).setText(getString(R.string.quiz_score, score, quiz.size()));
        ((TextView) findViewById(R.id.quiz_clue)).setText(earned.length() == 0 ? ""
                : getString(R.string.quiz_earned) + earned);
        ((LinearLayout) findViewById(R.id.quiz_choices)).removeAllViews();
        ((TextView) findViewById(R.id.quiz_feedback)).setText("");
        Button done = findViewById(R.id.quiz_next);
        done.setText(R.string.quiz_done);
        // The Next button becomes Done, and its listener is replaced, so it no longer advances.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
