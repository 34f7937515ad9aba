package app.quiz.db;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.torvibex.container.daos_quiz.quiz_db.AchievementItem;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * The achievements table. Read and write errors are logged; a failed read gives no rows.
 */
public class AchievementDao extends BaseDaoImpl<AchievementItem, Integer> {
    public AchievementDao(ConnectionSource connectionSource, Class<AchievementItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /** All achievements, in the order they were added. */
    public List<AchievementItem> queryAll() {
        try {
            // Sorted by id, ascending.
            return queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            Log.e("quiz", "achievements", e);
            // Callers cannot tell a failed read from an empty table.
            return Collections.emptyList();
        }
    }

    public List<AchievementItem> getAchievements() {
        return queryAll();
    }

    public void add(AchievementItem item) {
        try {
            // A failed insert is only logged; the caller is not told.
            create(item);
        } catch (SQLException e) {
            Log.e("quiz", "add achievement", e);
        }
    }

    /** The number of rows changed: 1 when the achievement was stored. */
    public int updateAchievement(AchievementItem item) {
        try {
            return update(item);
        } catch (SQLException e) {
            Log.e("quiz", "update achievement", e);
            // 0 also when no stored row has the item's id.
            return 0;
        }
    }
}
