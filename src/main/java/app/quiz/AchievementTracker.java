/*
 * Decides which quiz achievements to unlock from the stored achievement rows, the stored quiz
 * parameters and the answer just given. Each check walks all achievements, unlocks those whose
 * type matches and whose threshold is met, and returns the shared unlocked list. That list only
 * grows over the tracker's life, so later returns also contain earlier unlocks. unlock saves the
 * achieved flag through the DAO and adds the item only if exactly one row was updated.
 * checkQuizCompleted also increments the completed and in-a-row quiz counts and updates the day
 * streak, while quizAbandoned resets the in-a-row count.
 */
package app.quiz;

import android.util.Log;

import app.quiz.db.AchievementDao;
import app.quiz.db.QuizParamDao;

import com.torvibex.container.daos_quiz.quiz_db.AchievementItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizItem;
import com.torvibex.container.daos_quiz.quiz_db.QuizParam;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AchievementTracker {
    public final AchievementDao achievementDao;
    public final QuizParamDao quizParamDao;
    /**
     * Used only for ANSWER_ALL, which needs the answer count to equal it exactly.
     */
    public final int totalQuestions;
    public final ArrayList<AchievementItem> unlocked = new ArrayList<>();
    public int answerCount;
    /**
     * Counted in memory for this tracker's life, not stored; RIGHT_FIRST_TIME_10 unlocks once it
     * reaches 10.
     */
    public int firstTimeCorrect;


    public AchievementTracker(AchievementDao achievementDao, QuizParamDao quizParamDao, int totalQuestions){
        this.achievementDao = achievementDao;
        this.quizParamDao = quizParamDao;
        this.totalQuestions = totalQuestions;
        answerCount = 0;
        firstTimeCorrect = 0;
    }

    public List<AchievementItem> checkSeeFullEntry(){
        for(AchievementItem a: achievementDao.getAchievements()){
            // && binds tighter than ||, so each type is paired only with its own threshold; the
            // loop itself does not check whether an item is already achieved.
            if(a.getTypeId() == AchievementItem.Type.SEE_FULL_ENTRY_FIRST.id && quizParamDao.getParam().getFullEntryViews() >= 1
                    || a.getTypeId() == AchievementItem.Type.SEE_FULL_ENTRY_10.id && quizParamDao.getParam().getFullEntryViews() >= 10){
                unlock(a);
            }
        }
        return unlocked;
    }

    public List<AchievementItem> checkQuizAchievements(int answerCount, QuizItem answeredItem){
        if(answeredItem.isCorrect()){
            // Counted before the loop, so the answer that takes the count from 9 to 10 unlocks
            // RIGHT_FIRST_TIME_10 in this same call.
            if(answeredItem.getAttempts() == 1) ++firstTimeCorrect;
        }
        for(AchievementItem a: achievementDao.getAchievements()){
            // isRightAtAttempt(n) means correct with exactly n attempts, so 2, 4 and 6 mean one,
            // three and five earlier tries; ANSWER_ALL is also skipped in demo mode.
            if(a.getTypeId() == AchievementItem.Type.RIGHT_FIRST_TIME.id && isRightAtAttempt(1,answeredItem)
                    ||a.getTypeId() == AchievementItem.Type.ANSWER_10.id && answerCount >= 10
                    || a.getTypeId() == AchievementItem.Type.ANSWER_20.id && answerCount >= 20
                    || a.getTypeId() == AchievementItem.Type.ANSWER_50.id && answerCount >= 50
                    || a.getTypeId() == AchievementItem.Type.ANSWER_100.id && answerCount >= 100
                    || a.getTypeId() == AchievementItem.Type.ANSWER_200.id && answerCount >= 200
                    || a.getTypeId() == AchievementItem.Type.ANSWER_300.id && answerCount >= 300
                    || a.getTypeId() == AchievementItem.Type.ANSWER_ALL.id && !LaunchApplication.isDemo() && answerCount == totalQuestions
                    || a.getTypeId() == AchievementItem.Type.RIGHT_AT_LAST_ONCE.id && isRightAtAttempt(2,answeredItem)
                    || a.getTypeId() == AchievementItem.Type.RIGHT_AT_LAST_THREE.id && isRightAtAttempt(4,answeredItem)
                    || a.getTypeId() == AchievementItem.Type.RIGHT_AT_LAST_FIVE.id && isRightAtAttempt(6,answeredItem)
                    || a.getTypeId() == AchievementItem.Type.RIGHT_FIRST_TIME_10.id && firstTimeCorrect >= 10
                    ){
                unlock(a);
            }

        }
        return unlocked;
    }
    public final void unlock(AchievementItem item){
        item.setAchieved(true);
        // Any row count other than one is logged and the item is not added, though the in-memory
        // item stays marked achieved.
        if(achievementDao.updateAchievement(item) != 1){
            Log.e("quiz","updateAchievement: ");
        }
        else{
            unlocked.add(item);
        }
    }
    public final int updateStreak(){
        QuizParam params = quizParamDao.getParam();
        // Turns the stored last date into a day number so it can be compared with today and
        // yesterday.
        GregorianCalendar c = new GregorianCalendar(); c.setTime(params.getLastDate());
        int day = dayNumber(c);
        c.setTime(new Date());
        int today = dayNumber(c);
        // Stepping back through the calendar keeps year boundaries right: on the first day of year
        // Y, yesterday is (Y-1)*1000+365 or 366, not Y*1000+0.
        c.add(Calendar.DAY_OF_MONTH,-1);
        int yesterday = dayNumber(c);

        // A second quiz on the same day returns 1, not the stored streak, and writes nothing.
        if(day == today || day == yesterday){
            if(day == yesterday) {
                params.setLastDate(new Date());
                params.setDayStreak(params.getDayStreak()+1);
                quizParamDao.updateParam(params);
                return params.getDayStreak();
            }
            else return 1;
        }
        else{
            // A gap of more than one day restarts the streak at 1 from today.
            params.setLastDate(new Date());
            params.setDayStreak(1);
            quizParamDao.updateParam(params);
            return 1;
        }

    }

    /** The calendar's date as one number (year and day of the year), so that only the same day matches. */
    private static int dayNumber(Calendar c){
        // Day of year is at most 366, below 1000, so different days never share a number; day 45
        // of year Y gives Y*1000+45.
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * After the last question of a quiz: the quizzes finished (in a row), the days practised in a
     * row, full marks, and all of the quiz right at the first attempt.
     */
    public List<AchievementItem> checkQuizCompleted(int score, List<QuizItem> quiz){
        // The counts are incremented and saved before the checks, so the first completed quiz
        // already satisfies inRow >= 1.
        QuizParam params = quizParamDao.getParam();
        params.setQuizzesCompleted(params.getQuizzesCompleted()+1);
        params.setQuizzesInRow(params.getQuizzesInRow()+1);
        quizParamDao.updateParam(params);
        int inRow = params.getQuizzesInRow();
        int streak = updateStreak();
        // Starts true, so an empty quiz counts as all right first time; with score 0 it also
        // counts as full marks.
        boolean allFirstTime = true;
        for(QuizItem item: quiz){
            allFirstTime &= isRightAtAttempt(1,item);
        }
        for(AchievementItem a: achievementDao.getAchievements()){
            // The COMPLETE thresholds use the in-a-row count, not the total, so an abandoned quiz
            // sets them back.
            if(a.getTypeId() == AchievementItem.Type.COMPLETE_1_QUIZ.id && inRow >= 1
                    || a.getTypeId() == AchievementItem.Type.COMPLETE_3_QUIZ.id && inRow >= 3
                    || a.getTypeId() == AchievementItem.Type.COMPLETE_5_QUIZ.id && inRow >= 5
                    || a.getTypeId() == AchievementItem.Type.COMPLETE_10_QUIZ.id && inRow >= 10
                    || a.getTypeId() == AchievementItem.Type.PRACTISE_2_DAY.id && streak >= 2
                    || a.getTypeId() == AchievementItem.Type.PRACTISE_5_DAY.id && streak >= 5
                    || a.getTypeId() == AchievementItem.Type.PRACTISE_7_DAY.id && streak >= 7
                    || a.getTypeId() == AchievementItem.Type.GET_QUIZ_FIRST_TIME.id && score == quiz.size()
                    || a.getTypeId() == AchievementItem.Type.RIGHT_FIRST_TIME_5_QUESTION.id && allFirstTime
                    ){
                unlock(a);
            }
        }
        return unlocked;
    }

    /** A quiz left before its end breaks the run of quizzes in a row. */
    public void quizAbandoned(){
        QuizParam params = quizParamDao.getParam();
        params.setQuizzesInRow(0);
        quizParamDao.updateParam(params);
    }
    public final boolean isRightAtAttempt(int n, QuizItem item){
        // Needs the exact attempt count, so a question right at the third attempt matches neither
        // 2 nor 4.
        return item.isCorrect() && item.getAttempts() == n;
    }
}
