/*
 * Adds a shown dialog to PurchaseSession's shared dialogs collection, from which
 * DialogDismissListener removes it; a dialog of another type makes the cast throw.
 */
package app.purchase;

import android.content.DialogInterface;

public class DialogShowListener implements DialogInterface.OnShowListener {
    public DialogShowListener(PurchaseDialogs.PurchaseDialog dialog) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
        PurchaseSession.getInstance().dialogs.add((PurchaseDialogs.PurchaseDialog) dialog);
    }
}
