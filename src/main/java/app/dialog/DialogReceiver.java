package app.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Runs an action when one button of a dialog (a DialogInterface constant) is clicked. Given the
 * dialog, it closes it on any button, after hearing the click.
 */
public class DialogReceiver extends BroadcastReceiver {
    public final int which;
    public final Runnable action;
    /** The dialog to close on a button; null when it closes by itself. */
    public CommonDialog dialog;

    public DialogReceiver(int which, Runnable action) {
        this.which = which;
        this.action = action;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(CommonDialog.getListenerType(intent), CommonDialog.BUTTONS_KEY)) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (intent.getIntExtra(CommonDialog.BUTTON_TYPE_KEY, 0) == which) {
                action.run();
            }
        }
    }
}
