/*
 * Wraps the table of the user's quiz record, turning SQL errors into log entries. getParam reads
 * the lowest-id row, so if more than one row exists only that one counts. add and updateParam
 * return nothing, so a caller cannot tell whether the write succeeded.
 */
package app.quiz.db;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.torvibex.container.daos_quiz.quiz_db.QuizParam;

import java.sql.SQLException;

/**
 * The table of the user's quiz record, which holds one row.
 */
public class QuizParamDao extends BaseDaoImpl<QuizParam, Integer> {
    public QuizParamDao(ConnectionSource connectionSource, Class<QuizParam> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /** The record; null while there is none. */
    public QuizParam getParam() {
        try {
            return queryBuilder().orderBy("id", true).queryForFirst();
        } catch (SQLException e) {
            Log.e("quiz", "params", e);
            // Null is returned for a failed read as well as for an empty table.
            return null;
        }
    }

    public void add(QuizParam param) {
        try {
            create(param);
        } catch (SQLException e) {
            Log.e("quiz", "add params", e);
        }
    }

    public void updateParam(QuizParam param) {
        try {
            update(param);
        } catch (SQLException e) {
            Log.e("quiz", "update params", e);
        }
    }
}
