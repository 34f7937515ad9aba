/*
 * Listens for the broadcasts a CommonDialog sends and runs the action only for a button result
 * whose button type equals which.
 */
package app.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Runs an action when one button of a dialog (a DialogInterface constant) is clicked.
 */
public class DialogReceiver extends BroadcastReceiver {
    public final int which;
    public final Runnable action;

    public DialogReceiver(int which, Runnable action) {
        this.which = which;
        this.action = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the button extra reads as button 0.
        if (TextUtils.equals(CommonDialog.getListenerType(intent), CommonDialog.BUTTONS_KEY)
                && intent.getIntExtra(CommonDialog.BUTTON_TYPE_KEY, 0) == which) {
            action.run();
        }
    }
}
