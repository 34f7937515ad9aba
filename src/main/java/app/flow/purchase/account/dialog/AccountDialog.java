package app.flow.purchase.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Base of the account dialogs: tells its dismiss callback once, when it closes.
 */
public class AccountDialog extends Dialog implements DialogInterface.OnDismissListener {
    public DialogDismissCallback dismissCallback;
    /**
     * Subclasses set this before calling dismiss(), so the callback sees the button's outcome.
     */
    protected boolean actionTaken;

    public AccountDialog(Context context) {
        super(context);
        // The dialog listens to its own dismissal, so every way of closing reaches the callback.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissCallback != null) {
            // actionTaken stays false when no button set it, e.g. on a back press.
            dismissCallback.onDismiss(this, actionTaken);
        }
    }
}
