package com.torvibex.container.daos_quiz.quiz_db;

import app.quiz.db.AchievementDao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One achievement of the quiz: its kind, the text shown, its group (0: quizzes and practice days,
 * 1: answers) and whether the user has earned it.
 */
@DatabaseTable(tableName = "achievements", daoClass = AchievementDao.class)
public class AchievementItem {
    /** The kinds of achievement; id is the value stored in the table. */
    public enum Type {
        /**
         * The ids are stored in type_id. Changing or reusing one changes the meaning of rows
         * already stored, so new kinds need new ids.
         */
        COMPLETE_1_QUIZ(1),
        COMPLETE_3_QUIZ(2),
        COMPLETE_5_QUIZ(3),
        COMPLETE_10_QUIZ(4),
        PRACTISE_2_DAY(5),
        PRACTISE_5_DAY(6),
        PRACTISE_7_DAY(7),
        SEE_FULL_ENTRY_FIRST(8),
        SEE_FULL_ENTRY_10(9),
        ANSWER_10(10),
        ANSWER_20(11),
        ANSWER_50(12),
        ANSWER_100(13),
        ANSWER_200(14),
        ANSWER_300(15),
        ANSWER_ALL(16),
        RIGHT_FIRST_TIME(17),
        RIGHT_FIRST_TIME_10(18),
        RIGHT_FIRST_TIME_5_QUESTION(19),
        GET_QUIZ_FIRST_TIME(20),
        RIGHT_AT_LAST_ONCE(21),
        RIGHT_AT_LAST_THREE(22),
        RIGHT_AT_LAST_FIVE(23);

        public final int id;

        Type(int id) {
            this.id = id;
        }
    }

    /**
     * The row key is generated by the database and is separate from the type id.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * This holds Type.id, not the ordinal: COMPLETE_1_QUIZ stores 1, while its ordinal is 0.
     */
    @DatabaseField(columnName = "type_id")
    private int typeId;
    @DatabaseField
    private String text;
    @DatabaseField
    private int category;
    @DatabaseField
    private boolean achieved;

    /** For ORMLite. */
    AchievementItem() {
    }

    /**
     * No id is set here; the database assigns one when the row is inserted.
     */
    public AchievementItem(int typeId, String text, int category, boolean achieved) {
        this.typeId = typeId;
        this.text = text;
        this.category = category;
        this.achieved = achieved;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getText() {
        return text;
    }

    public int getCategory() {
        return category;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }
}
