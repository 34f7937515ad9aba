package com.torvibex.container.games;

import android.os.Bundle;
import android.widget.TextView;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;

import game.listeners.PreviewNavigationListener;

/**
 * A game's page before it starts: its name and rules, and the button that starts it.
 */
public class PreviewActivity extends ChildDrawerActivity {
    /** Extra: the game, one of the type names below. */
    public static final String EXTRA_GAME_TYPE = "game_type";
    /**
     * These names travel as EXTRA_GAME_TYPE values, so the sender and these comparisons must use
     * the same strings.
     */
    public static final String PICTUREQUIZ = "PICTUREQUIZ";
    public static final String WORDQUIZ = "WORDQUIZ";
    public static final String HANGMAN = "HANGMAN";

    /** The game's type name; empty when none was given. */
    public static String getGameType(PreviewActivity activity) {
        String type = activity.getIntent().getStringExtra(EXTRA_GAME_TYPE);
        // A missing extra becomes "", so the comparisons below never see null.
        return type == null ? "" : type;
    }

    public static int getTitle(String type) {
        // Any type other than PICTUREQUIZ or HANGMAN, including "", is shown as the word quiz.
        // getRules maps the same way.
        return PICTUREQUIZ.equals(type) ? R.string.game_picturequiz
                : HANGMAN.equals(type) ? R.string.game_hangman : R.string.game_wordquiz;
    }

    private static int getRules(String type) {
        return PICTUREQUIZ.equals(type) ? R.string.game_picturequiz_rules
                : HANGMAN.equals(type) ? R.string.game_hangman_rules : R.string.game_wordquiz_rules;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_preview);
        String type = getGameType(this);
        ((TextView) findViewById(R.id.preview_title)).setText(getTitle(type));
        ((TextView) findViewById(R.id.preview_rules)).setText(getRules(type));
        findViewById(R.id.preview_start).setOnClickListener(new PreviewNavigationListener(this));
    }
}
