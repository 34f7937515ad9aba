/*
 * Click handler that shows the info for a stored dialog target by calling the static
 * DialogTarget.showInfo with that target and the activity, whatever view was clicked.
 */
package app.purchase;

import android.view.View;

import com.torvibex.ActionBarActivity;

public class ShowInfoClickListener implements View.OnClickListener {

    public final DialogUtils.DialogTarget target;

    public final ActionBarActivity activity;

    public ShowInfoClickListener(DialogUtils.DialogTarget target, ActionBarActivity activity) {
        this.target = target;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogUtils.DialogTarget.showInfo(target, activity);
    }
}
