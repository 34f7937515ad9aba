/*
 * Removes a dismissed dialog from PurchaseSession's shared dialogs collection, reversing
 * DialogShowListener; the dialog must be a PurchaseDialog or the cast throws.
 */
package app.purchase;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public DialogDismissListener(PurchaseDialogs.PurchaseDialog dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PurchaseSession.getInstance().dialogs.remove((PurchaseDialogs.PurchaseDialog) dialog);
    }
}
