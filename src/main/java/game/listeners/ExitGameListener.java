package game.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import app.purchase.DialogUtils;

import com.oup.elt.collocations.R;
import com.torvibex.container.games.PictureQuizActivity;

/**
 * This class is used as {@code onClickListener} for buttons exiting from the game.
 */
public class ExitGameListener implements View.OnClickListener {
    @NonNull
    public final PictureQuizActivity activity;

    /**
     * Constructs this object.
     *
     * @param activity is the activity using the instance of this class as onClickListener
     *                 of some buttons
     */
    public ExitGameListener(@NonNull PictureQuizActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The clicked view must be, or contain, a view with id exit_from_game; otherwise
        // findViewById returns null.
        imm.hideSoftInputFromWindow(v.findViewById(R.id.exit_from_game).getWindowToken(), 0);
        Dialog dialog = new DialogUtils.ExitConfirmDialog(activity);
        // The user must choose a button in the confirm dialog to continue.
        dialog.setCancelable(false);
        dialog.show();
    }
}
