/*
 * Dismiss callback for the account-inaccessible dialog. It clears the activity's stored dialog
 * only if that is still the closing one, so a newer dialog is kept, then calls afterAccountDialog
 * on the activity.
 */
package app.ui.flow;

import android.app.Dialog;

import com.torvibex.ActionBarActivity;

import app.flow.purchase.account.dialog.DialogDismissCallback;

public class DismissDialogNavListener implements DialogDismissCallback {

    public final ActivityDialogPresenter presenter;

    public DismissDialogNavListener(ActivityDialogPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDismiss(Dialog dialog, boolean actionTaken) {
        if (ActionBarActivity.getDialog(presenter.activity) == dialog) {
            ActionBarActivity.setDialog(presenter.activity, null);
        }

        presenter.activity.afterAccountDialog();
    }
}
