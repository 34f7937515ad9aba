/*
 * Reads and fills the questions table through ORMLite, logging SQL errors instead of passing them
 * to the caller. addAll inserts rows in the order of the given list, and getAll reads them back
 * sorted by the id column ascending.
 */
package app.quiz.db;

import android.util.Log;

import com.evrivo.core.WordItem;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.torvibex.container.daos_quiz.quiz_db.QuizItem;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The table of quiz questions, one per headword of the dictionary.
 */
public class QuizItemDao extends BaseDaoImpl<QuizItem, Integer> {
    public QuizItemDao(ConnectionSource connectionSource, Class<QuizItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /** All questions in dictionary order. */
    public List<QuizItem> getAll() {
        try {
            // Sorting on id rather than relying on the database's own order keeps the question
            // sequence fixed between reads.
            return queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            Log.e("quiz", "quiz items", e);
            // An empty list here means either no questions or a failed read; the caller cannot
            // tell which.
            return Collections.emptyList();
        }
    }

    /** Adds a question for each word, in one transaction. */
    public void addAll(final List<WordItem> words) {
        try {
            // All the inserts run as one batch task. The first create that throws ends the loop,
            // and the exception is caught below and only logged.
            callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (WordItem word : words) {
                        create(new QuizItem(word));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e("quiz", "add quiz items", e);
        }
    }
}
