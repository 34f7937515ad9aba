package com.torvibex.container.daos_quiz.quiz_db;

import app.quiz.db.QuizItemDao;

import com.evrivo.core.WordItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One question of the quiz: a headword of the dictionary (its text, list and global index) and
 * the user's progress on it.
 */
@DatabaseTable(tableName = "quiz_items", daoClass = QuizItemDao.class)
public class QuizItem {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String word;
    /**
     * Together with global_index, this locates the headword in the dictionary through getItemAt.
     */
    @DatabaseField(columnName = "list_index")
    private int listIndex;
    @DatabaseField(columnName = "global_index")
    private int globalIndex;
    @DatabaseField
    private int attempts;
    @DatabaseField
    private boolean correct;
    /**
     * This is a Long, so the column may hold null. The constructor sets it to 0 for a question not
     * yet answered.
     */
    @DatabaseField(columnName = "last_answer_time")
    private Long lastAnswerTime;

    /** For ORMLite. */
    QuizItem() {
    }

    /**
     * Attempts start at 0 and correct at false until the first answer.
     */
    public QuizItem(WordItem item) {
        this.word = item.getText();
        this.listIndex = item.getListIndex();
        this.globalIndex = item.getGlobalIndex();
        this.lastAnswerTime = 0L;
    }

    public String getWord() {
        return word;
    }

    public int getListIndex() {
        return listIndex;
    }

    public int getGlobalIndex() {
        return globalIndex;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public Long getLastAnswerTime() {
        return lastAnswerTime;
    }

    public void setLastAnswerTime(Long lastAnswerTime) {
        this.lastAnswerTime = lastAnswerTime;
    }
}
