package app.flow.purchase.account.dialog;

import android.app.Dialog;

/**
 * Told when an account dialog closes, and whether the user took its action.
 */
public interface DialogDismissCallback {
    /**
     * actionTaken is false when the dialog closed without its action, e.g. by cancel or back.
     */
    void onDismiss(Dialog dialog, boolean actionTaken);
}
