package com.torvibex.container.games;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.catalog.MiniGame;
import app.catalog.Product2;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;
import com.torvibex.container.daos_quiz.ui.DoasQuizMainFragment;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The games and quiz screen (the drawer's GAMES_DOAS_QUIZ row) of the current product: the games
 * it offers, each opening its preview, and the quiz page.
 */
public class GamesActivity extends ChildDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product2 product = LaunchApplication.getCurrentProduct();
        // Without a current product there are no games to list, so the screen closes before any
        // layout is set.
        if (product == null) {
            finish();
            return;
        }
        setContentView(R.layout.games_activity);
        LinearLayout list = findViewById(R.id.games_list);
        // The type is final because each button's listener captures it and sends it as the
        // preview's extra.
        for (final String type : getGameTypes(product)) {
            Button button = new Button(this);
            button.setText(PreviewActivity.getTitle(type));
            button.setTag(type);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GamesActivity.this, PreviewActivity.class)
                            .putExtra(PreviewActivity.EXTRA_GAME_TYPE, type));
                }
            });
            list.addView(button);
        }
        // Only on first creation. After a recreation the fragment manager restores the quiz
        // fragment itself, and adding it again would show it twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.quiz_container, new DoasQuizMainFragment()).commitNow();
        }
    }

    /**
     * The game screens of the product's games: spelling is the word quiz, and the picture quiz
     * where entries have pictures; hangman is hangman. The catalog's own game (PONS) is not played
     * in this app.
     */
    private List<String> getGameTypes(Product2 product) {
        List<String> types = new ArrayList<>();
        GameConfig.Options options = LaunchApplication.instance.getConfig(this).options;
        for (MiniGame game : product.getSupportedGames(this)) {
            switch (game) {
                case SPELLING:
                    // The word quiz needs at least one usable word.
                    if (options.isEnabled()) {
                        types.add(PreviewActivity.WORDQUIZ);
                    }
                    // The picture quiz also needs one of those words to have a picture. The
                    // picture words are drawn from the same list, so a picture quiz always comes
                    // with a word quiz.
                    if (!options.getPictureWords().isEmpty()) {
                        types.add(PreviewActivity.PICTUREQUIZ);
                    }
                    break;
                case HANGMAN:
                    types.add(PreviewActivity.HANGMAN);
                    break;
                // Any other game of the product gets no button here.
                default:
                    break;
            }
        }
        return types;
    }
}
