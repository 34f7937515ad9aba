package ivs;

import android.app.Dialog;

import app.purchase.license.LicenseProvider;
import app.purchase.provider.dialog.DialogDismissCallback;

import java.util.LinkedList;

/**
 * Once the dialog closes, the account listener is notified with two empty change lists, whether or
 * not anything was added.
 */
public class DictionariesDialogCloseListener implements DialogDismissCallback {
    public DictionariesDialogCloseListener(DialogHost host) {
    }

    @Override
    public void onDialogDismissed(Dialog dialog, boolean wasAdded) {
        LicenseProvider.accountUtils.listener.update(new LinkedList(), new LinkedList());
    }
}
