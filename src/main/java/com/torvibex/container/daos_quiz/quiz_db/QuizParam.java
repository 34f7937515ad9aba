package com.torvibex.container.daos_quiz.quiz_db;

import app.quiz.db.QuizParamDao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The user's quiz record (one row): quizzes finished in a row and in all, the days practised in
 * a row up to the last practice day, and how often a full entry was opened from a question.
 */
@DatabaseTable(tableName = "quiz_params", daoClass = QuizParamDao.class)
public class QuizParam {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The stored columns are named here. Renaming a field keeps its column, but changing
     * columnName does not.
     */
    @DatabaseField(columnName = "quizzes_in_row")
    private int quizzesInRow;
    @DatabaseField(columnName = "quizzes_completed")
    private int quizzesCompleted;
    @DatabaseField(columnName = "day_streak")
    private int dayStreak;
    @DatabaseField(columnName = "full_entry_views")
    private int fullEntryViews;
    /**
     * DATE_LONG stores the date as milliseconds in a numeric column, not as text.
     */
    @DatabaseField(columnName = "last_date", dataType = DataType.DATE_LONG)
    private Date lastDate;

    /** For ORMLite. */
    QuizParam() {
    }

    /**
     * Every counter and the date come from the caller; nothing is defaulted here.
     */
    public QuizParam(int quizzesInRow, int quizzesCompleted, int dayStreak, int fullEntryViews, Date lastDate) {
        this.quizzesInRow = quizzesInRow;
        this.quizzesCompleted = quizzesCompleted;
        this.dayStreak = dayStreak;
        this.fullEntryViews = fullEntryViews;
        this.lastDate = lastDate;
    }

    public int getQuizzesInRow() {
        return quizzesInRow;
    }

    public void setQuizzesInRow(int quizzesInRow) {
        this.quizzesInRow = quizzesInRow;
    }

    public int getQuizzesCompleted() {
        return quizzesCompleted;
    }

    public void setQuizzesCompleted(int quizzesCompleted) {
        this.quizzesCompleted = quizzesCompleted;
    }

    public int getDayStreak() {
        return dayStreak;
    }

    public void setDayStreak(int dayStreak) {
        this.dayStreak = dayStreak;
    }

    public int getFullEntryViews() {
        return fullEntryViews;
    }

    public void setFullEntryViews(int fullEntryViews) {
        this.fullEntryViews = fullEntryViews;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }
}
