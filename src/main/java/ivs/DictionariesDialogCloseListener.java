/*
 * Dismiss callback that ignores which dialog closed and its wasAdded flag, and asks
 * AccountHelper.licenseSync to update with two new empty product lists.
 */
package ivs;

import android.app.Dialog;

import app.catalog.Product2;
import app.flow.purchase.account.AccountHelper;
import app.flow.purchase.account.dialog.DialogDismissCallback;

import java.util.LinkedList;

public class DictionariesDialogCloseListener implements DialogDismissCallback {
    public DictionariesDialogCloseListener(DialogHost host) {
    }

    @Override
    public void onDismiss(Dialog dialog, boolean wasAdded) {
        AccountHelper.licenseSync.update(new LinkedList<Product2>(), new LinkedList<Product2>());
    }
}
