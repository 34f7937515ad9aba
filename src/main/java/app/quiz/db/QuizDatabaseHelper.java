/*
 * Opens one SQLite file per product through ORMLite and hands out DAOs over its three tables. All
 * three tables are made together, only when the file is first created. Each DAO getter builds its
 * DAO from this helper's connection source, so the helper must stay open while the DAOs are in
 * use.
 */
package app.quiz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torvibex.container.daos_quiz.quiz_db.AchievementItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizParam;

import java.sql.SQLException;

/**
 * The quiz database of one product ("quiz_" + product id + ".db"): achievements, the quiz record
 * and the questions.
 */
public class QuizDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this number makes the platform call onUpgrade, which does nothing here, so files
     * already on the device keep their tables unchanged.
     */
    private static final int VERSION = 1;

    public QuizDatabaseHelper(Context context, String productId) {
        // Two helpers with the same product id open the same file; different ids get separate
        // databases.
        super(context, "quiz_" + productId + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AchievementItem.class);
            TableUtils.createTable(connectionSource, QuizParam.class);
            TableUtils.createTable(connectionSource, QuizItem.class);
        } catch (SQLException e) {
            // A failed table creation surfaces as an unchecked exception, so opening the database
            // fails instead of going on with a table missing.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public AchievementDao getAchievementDao() throws SQLException {
        return DaoManager.createDao(getConnectionSource(), AchievementItem.class);
    }

    public QuizParamDao getQuizParamDao() throws SQLException {
        return DaoManager.createDao(getConnectionSource(), QuizParam.class);
    }

    public QuizItemDao getQuizItemDao() throws SQLException {
        return DaoManager.createDao(getConnectionSource(), QuizItem.class);
    }
}
