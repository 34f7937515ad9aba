/*
 * Runnable that prepares the quiz data, then signals the handler. It seeds the achievement table
 * when it is empty and creates the quiz-parameter row when none exists. It also keeps the quiz
 * items in step with the dictionary: a per-product preference holds the dictionary version joined
 * with the app build version. The items are rebuilt when that stamp is missing or differs, and
 * their progress is reset when it matches and a reset is pending. The quizItems and resetRequired
 * fields of the shared source are updated along the way, and a final message to source.handler
 * marks the end of loading.
 */
package app.quiz;

import android.content.SharedPreferences;
import android.os.Message;

import app.purchase.ListType;
import app.util.StringUtil;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.torvibex.container.daos_quiz.quiz_db.AchievementItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizParam;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class QuizDataInitializer implements Runnable {
    public final QuizDataSource source;

    public QuizDataInitializer(QuizDataSource source) {
        this.source = source;
    }

    @Override
    public void run() {
        // Seeding only an empty table keeps existing achieved flags across restarts; a failed
        // delete is only printed, and seeding goes on.
        if (source.achievementDao.queryAll().size() == 0) {
            DeleteBuilder<AchievementItem, Integer> db = source.achievementDao.deleteBuilder();
            try {
                db.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The third argument is 0 for the quiz, practice-day and full-entry items and 1 for
            // the answer items.
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.COMPLETE_1_QUIZ.id, "Complete your first quiz", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.COMPLETE_3_QUIZ.id, "Complete 3 quizzes in a row", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.COMPLETE_5_QUIZ.id, "Complete 5 quizzes in a row", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.COMPLETE_10_QUIZ.id, "Complete 10 quizzes in a row", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.PRACTISE_2_DAY.id, "Practise every day for 2 days", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.PRACTISE_5_DAY.id, "Practise every day for 5 days", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.PRACTISE_7_DAY.id, "Practise every day for 7 days", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.SEE_FULL_ENTRY_FIRST.id, "Follow the ‘See full entry’ link for the first time", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.SEE_FULL_ENTRY_10.id, "Follow the ‘See full entry’ link 10 times", 0, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.ANSWER_10.id, "Answer 10 questions correctly", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.ANSWER_20.id,"Answer 20 questions correctly", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.ANSWER_50.id,"Answer 50 questions correctly", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.ANSWER_100.id,"Answer 100 questions correctly", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.ANSWER_200.id,"Answer 200 questions correctly", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.ANSWER_300.id,"Answer 300 questions correctly", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.ANSWER_ALL.id, "Answer all questions correctly", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.RIGHT_FIRST_TIME.id, "Right first time! Get a question right at the first attempt", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.RIGHT_FIRST_TIME_10.id, "Right first time! Get 10 questions right at the first attempt", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.RIGHT_FIRST_TIME_5_QUESTION.id, "Right first time! Get all the questions in a quiz right at the first attempt", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.GET_QUIZ_FIRST_TIME.id, "Get full marks in a quiz", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.RIGHT_AT_LAST_ONCE.id, "Right this time! Answer a question correctly that you’ve attempted once before", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.RIGHT_AT_LAST_THREE.id, "Right at last! Answer a question correctly that you’ve attempted 3 times before", 1, false));
            source.achievementDao.add(new AchievementItem(AchievementItem.Type.RIGHT_AT_LAST_FIVE.id, "Right at last! Answer a question correctly that you’ve attempted 5 times before", 1, false));
        }

        // With no parameter row, the table is cleared and exactly one fresh row is added, so
        // getParam has something to return.
        if(source.quizParamDao.getParam() == null)
        {
            DeleteBuilder<QuizParam, Integer> db = source.quizParamDao.deleteBuilder();
            try {
                db.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            source.quizParamDao.add(new QuizParam(0,0,1,0,new Date()));
        }

        {
            // The stamp is stored per product under "quiz_base_version_" followed by the product
            // id.
            final SharedPreferences prefs = ListType.preferences(LaunchApplication.instance, ListType.QuizBaseVersion);
            final String version = prefs.getString(
                StringUtil.newBuilder("quiz_base_version_").append(LaunchApplication.getCurrentProduct().id).toString(), null
            );

            final Dictionary dic = LaunchApplication.getCurrentController().getCurrentDictionary();
            // Loaded before the version check so the reset branch has the current items to work
            // on.
            source.quizItems = source.quizItemDao.getAll();

            if (version == null) {
                // A null stamp means this product has no quiz items yet; the word list is built
                // before the old rows are deleted.
                final List<WordItem> all = source.buildWordList(dic);

                final DeleteBuilder<QuizItem, Integer> db = source.quizItemDao.deleteBuilder();
                try {
                    db.delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Reloaded after the insert so quizItems holds the stored rows rather than the
                // word list.
                source.quizItemDao.addAll(all);
                source.quizItems = source.quizItemDao.getAll();

                // The stamp is written only after the rebuild; dictionary version "3" and build
                // "120" give "3120".
                prefs.edit().putString(
                    StringUtil.newBuilder("quiz_base_version_").append(LaunchApplication.getCurrentProduct().id).toString(),
                    new StringBuilder ().append(dic.getVersion()).append(LaunchApplication.buildVersion).toString()
                ).apply();
            } else {
                if (version.equals(
                    new StringBuilder ().append(dic.getVersion()).append(LaunchApplication.buildVersion).toString()
                )) {
                    // Matching stamp with a reset pending: attempts, the correct flag and the last
                    // answer time go back to zero, each item saved on its own. A failed update is
                    // printed and the loop continues, and the flag is cleared afterwards.
                    if (source.resetRequired == true) {
                        for (QuizItem item : source.quizItems) {
                            item.setAttempts(0);
                            item.setCorrect(false);
                            item.setLastAnswerTime(Long.valueOf(0L));

                            try {
                                source.quizItemDao.update(item);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                        source.resetRequired = false;
                    }
                } else {
                    // A stamp that differs triggers source.rebuild, then a reload and a new stamp,
                    // as on first run.
                    source.rebuild(dic);
                    source.quizItems = source.quizItemDao.getAll();

                    prefs.edit().putString(
                        StringUtil.newBuilder("quiz_base_version_").append(LaunchApplication.getCurrentProduct().id).toString(),
                        new StringBuilder ().append(dic.getVersion()).append(LaunchApplication.buildVersion).toString()
                    ).apply();
                }
            }
        }

        // Sent on every path, after all database work, so the receiver can treat the quiz data as
        // ready.
        source.handler.sendMessage(new Message());
    }
}
