package app.quiz;

import android.content.Context;
import android.util.Log;

import app.dictionary.core.DictionaryPresenter;
import app.engine.EngineCallback;
import app.quiz.db.AchievementDao;
import app.quiz.db.QuizDatabaseHelper;
import app.quiz.db.QuizItemDao;
import app.quiz.db.QuizParamDao;

import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;
import com.evrivo.wrappers.engine.JNIEngine;
import com.torvibex.container.daos_quiz.quiz_db.QuizItem;
import com.torvibex.container.daos_quiz.ui.DoasQuizMainFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The quiz data of one product: its tables, the questions read from them, and the dictionary
 * words and article texts the questions are made of. A quiz is a run of QUESTIONS_PER_QUIZ
 * questions in dictionary order.
 */
public class QuizDataSource {
    /**
     * Used both to split the questions into quizzes and to count the quizzes.
     */
    public static final int QUESTIONS_PER_QUIZ = 5;
    /** What stands for the hidden headword in a question. */
    public static final String GAP = "_____";

    public final QuizDatabaseHelper helper;
    public final AchievementDao achievementDao;
    public final QuizParamDao quizParamDao;
    public final QuizItemDao quizItemDao;
    /** Tells the quiz screen that the data is ready; null for a screen that does not wait. */
    public final RefreshHandler handler;
    public List<QuizItem> quizItems = Collections.emptyList();
    /** Set to clear the user's answers on the next load. */
    public boolean resetRequired;
    /**
     * Only one loader runs at a time: load() and close() wait for the previous one.
     */
    private Thread loader;

    public QuizDataSource(Context context, String productId, DoasQuizMainFragment.Listener listener) throws SQLException {
        helper = new QuizDatabaseHelper(context, productId);
        achievementDao = helper.getAchievementDao();
        quizParamDao = helper.getQuizParamDao();
        quizItemDao = helper.getQuizItemDao();
        handler = listener == null ? null : new RefreshHandler(this, listener);
    }

    /** Fills or updates the tables away from the main thread; the handler then refreshes the screen. */
    public void load() {
        // Waiting first keeps two loaders from writing the same tables at once.
        waitForLoad();
        loader = new Thread(new QuizDataInitializer(this), "quiz-data");
        loader.start();
    }

    public void waitForLoad() {
        if (loader != null) {
            try {
                loader.join();
            } catch (InterruptedException e) {
                // The interrupt flag is set again for the caller. The method then returns while
                // the loader may still be running.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void close() {
        // Waiting first keeps the helper from closing under a running loader.
        waitForLoad();
        helper.close();
    }

    /** The questions to make of the dictionary: its headwords. */
    public List<WordItem> buildWordList(Dictionary dic) {
        return headwords(dic);
    }

    /**
     * Makes the questions anew from the dictionary; a word that was a question before keeps the
     * user's answers.
     */
    public void rebuild(Dictionary dic) {
        // Answers are keyed by word text. When a word has two rows, the row read last wins.
        Map<String, QuizItem> old = new HashMap<>();
        for (QuizItem item : quizItemDao.getAll()) {
            old.put(item.getWord(), item);
        }
        try {
            quizItemDao.deleteBuilder().delete();
        } catch (SQLException e) {
            Log.e("quiz", "rebuild", e);
        }
        quizItemDao.addAll(buildWordList(dic));
        // Rows are read back because the DAO's ids are needed to update them. Only words that were
        // questions before get their old attempts, result and time.
        for (QuizItem item : quizItemDao.getAll()) {
            QuizItem before = old.get(item.getWord());
            if (before != null) {
                item.setAttempts(before.getAttempts());
                item.setCorrect(before.isCorrect());
                item.setLastAnswerTime(before.getLastAnswerTime());
                try {
                    quizItemDao.update(item);
                } catch (SQLException e) {
                    Log.e("quiz", "rebuild", e);
                }
            }
        }
    }

    public int getQuizCount() {
        // Rounds up: 12 questions give 3 quizzes (5, 5 and 2), and 0 questions give 0.
        return (quizItems.size() + QUESTIONS_PER_QUIZ - 1) / QUESTIONS_PER_QUIZ;
    }

    /** The questions of quiz number index (from 0). */
    public List<QuizItem> getQuiz(int index) {
        int start = index * QUESTIONS_PER_QUIZ;
        // An index past the end gives an empty list. The list returned is a view on quizItems, not
        // a copy.
        return quizItems.subList(Math.min(start, quizItems.size()), Math.min(start + QUESTIONS_PER_QUIZ, quizItems.size()));
    }

    /** How many questions have been answered right. */
    public int getCorrectCount() {
        int count = 0;
        for (QuizItem item : quizItems) {
            if (item.isCorrect()) {
                count++;
            }
        }
        return count;
    }

    /** The entries of the dictionary's first word list, in its order (catalog levels and separators left out). */
    public static List<WordItem> headwords(Dictionary dictionary) {
        List<WordItem> words = new ArrayList<>();
        List<Integer> lists = dictionary.getWordlistManager().getDictionaryIndexes();
        if (lists == null || lists.isEmpty()) {
            return words;
        }
        // The selected list and path belong to the dictionary. Holding the engine's lock keeps the
        // switch and the restore together for anyone else who locks it.
        synchronized (dictionary.getEngine()) {
            int initialList = dictionary.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = dictionary.getCurrentPath();
            dictionary.selectWordlist(lists.get(0));
            dictionary.resetWordSelection();
            // Only plain entries are kept: catalog levels and separators are not questions.
            for (int i = 0; i < dictionary.getWordCount(); i++) {
                WordItem item = dictionary.getItem(null, i, false, false);
                if (item != null && !item.hasHierarchy() && !dictionary.isSeparator(i)) {
                    words.add(item);
                }
            }
            // The caller's list, selection and path are put back as they were.
            dictionary.selectWordlist(initialList);
            dictionary.resetWordSelection();
            dictionary.restorePath(initialPath);
        }
        return words;
    }

    /** The plain text of the item's article. */
    public static String articleText(Dictionary dictionary, WordItem item) {
        JNIEngine engine = dictionary.getEngine();
        DictionaryPresenter presenter = new DictionaryPresenter(dictionary.context, dictionary);
        presenter.searchEngine.prepare(dictionary, item);
        synchronized (engine) {
            int initialList = dictionary.getCurrentWordlistIndex();
            LinkedList<Integer> initialPath = dictionary.getCurrentPath();
            // translateWord delivers the article to engine.listener.presenter, so the local
            // presenter is plugged in for this one call. The finally block puts the previous
            // listener and the caller's place back, even when translating throws.
            EngineCallback listening = engine.listener.presenter;
            engine.listener.presenter = presenter;
            try {
                dictionary.selectWordlist(item.getListIndex());
                dictionary.resetWordSelection();
                dictionary.translateWord(item.getGlobalIndex());
            } finally {
                engine.listener.presenter = listening;
                dictionary.selectWordlist(initialList);
                dictionary.resetWordSelection();
                dictionary.restorePath(initialPath);
            }
        }
        return presenter.getResultText();
    }

    /**
     * The article's text as a question about its headword: the first line (the headword itself)
     * left out and the headword hidden wherever it stands as a word.
     */
    public static String clue(String article, String word) {
        // The first line is the headword and is dropped. An article with no line break gives an
        // empty clue.
        int lineEnd = article.indexOf('\n');
        String body = lineEnd < 0 ? "" : article.substring(lineEnd + 1).trim();
        // The word is quoted so that regex characters in it match literally. The \b boundaries
        // hide whole words only: for "run", "Run fast, running" becomes "_____ fast, running".
        Matcher matcher = Pattern.compile("\\b" + Pattern.quote(word) + "\\b",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(body);
        return matcher.replaceAll(GAP);
    }

    /** The question about the item: its article with the headword hidden. */
    public static String clue(Dictionary dictionary, WordItem item) {
        // The matching ignores case, so lower-casing the headword does not change what is hidden.
        return clue(articleText(dictionary, item), item.getText().toLowerCase(Locale.ROOT));
    }
}
