package game.listeners;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.torvibex.container.games.HangManActivity;
import com.torvibex.container.games.PictureQuizActivity;
import com.torvibex.container.games.PreviewActivity;
import com.torvibex.container.games.WordQuizActivity;

/**
 * This class is used as {@code onClickListener} if user wishes to start game.
 */
public class PreviewNavigationListener implements View.OnClickListener {
    @NonNull
    public final PreviewActivity activity;

    /**
     * Constructs this object.
     *
     * @param activity is the activity using the instance of this class as onClickListener
     *                 of some buttons
     */
    public PreviewNavigationListener(@NonNull PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // A null game type throws NullPointerException from the string switch. An unknown type
        // does nothing and leaves the preview open.
        switch (PreviewActivity.getGameType(activity)) {
            case "PICTUREQUIZ":
                // Finishing the preview keeps it off the back stack, so back from the game does
                // not return to it. startActivity still works after finish because the activity is
                // not yet destroyed.
                activity.finish();
                intent = new Intent(activity, PictureQuizActivity.class);
                break;
            case "WORDQUIZ":
                activity.finish();
                intent = new Intent(activity, WordQuizActivity.class);
                break;
            case "HANGMAN":
                activity.finish();
                intent = new Intent(activity, HangManActivity.class);
                break;
            default:
                return;
        }
        activity.startActivity(intent);
    }
}
