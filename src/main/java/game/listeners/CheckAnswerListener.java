package game.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.purchase.DialogUtils;

import com.oup.elt.collocations.R;
import com.torvibex.container.games.PictureQuizActivity;

/**
 * This class is used as {@code onClickListener} to compare the letters entered in the cells
 * with the answer and to show the result dialog.
 */
public class CheckAnswerListener implements View.OnClickListener {
    @NonNull
    public final PictureQuizActivity activity;
    @NonNull
    public final TextView answerView;

    /**
     * Constructs this object.
     *
     * @param activity is the activity using the instance of this class as onClickListener
     *                 of some buttons
     * @param answerView is the view whose window token is used to hide the keyboard
     */
    public CheckAnswerListener(@NonNull PictureQuizActivity activity, @NonNull TextView answerView) {
        this.activity = activity;
        this.answerView = answerView;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerView.getWindowToken(), 0);
        String str = "";
        // Cell texts are joined in order. Empty cells add nothing, so an incomplete answer is
        // shorter than the expected one and never matches.
        for (int i = 0; i < PictureQuizActivity.getCellViews(activity).size(); i++) {
            TextView textView = PictureQuizActivity.getCellViews(activity).get(i).findViewById(R.id.cell_text_view);
            str += textView.getText();
        }


        Dialog dialog;

        // The expected answer is normalized and upper-cased, so only that form of the typed
        // letters has to match.
        if (str.equals(DialogUtils.normalize(PictureQuizActivity.getAnswer(activity).toString()).toUpperCase())) {
            // The two dialogs differ only in the correct flag.
            dialog = new QuizResultDialog(activity, PictureQuizActivity.getEntry(activity), true, 1,
                    PictureQuizActivity.getScore(activity), PictureQuizActivity.getQuestionNumber(activity),
                    PictureQuizActivity.getQuestionCount(activity), null);
        } else {
            dialog = new QuizResultDialog(activity, PictureQuizActivity.getEntry(activity), false, 1,
                    PictureQuizActivity.getScore(activity), PictureQuizActivity.getQuestionNumber(activity),
                    PictureQuizActivity.getQuestionCount(activity), null);
        }

        // Captured before the layout is cleared below, so the blurred background still shows the
        // quiz.
        Bitmap backgroundImage = DialogUtils.captureScreen((Activity) activity);
        // Scaling to a third, e.g. 1080x1920 to 360x640, makes the blur cheaper and lets radius 20
        // spread further.
        Bitmap bluredCapture = Bitmap.createScaledBitmap(backgroundImage, backgroundImage.getWidth() / 3,
                backgroundImage.getHeight() / 3, false);
        bluredCapture = DialogUtils.blur(bluredCapture, 20);
        BitmapDrawable img = new BitmapDrawable(activity.getResources(), bluredCapture);
        activity.getSupportActionBar().hide();

        ((RelativeLayout) activity.findViewById(R.id.total)).removeAllViews();
        activity.findViewById(R.id.total).setBackgroundDrawable(img);

        // The quiz views are gone, so the dialog cannot be dismissed back to an empty screen.
        dialog.setCancelable(false);
        dialog.show();
    }
}
