/*
 * Dismiss callback for the multi-product selection dialog. It clears the activity's stored dialog
 * only when that is the closing one, keeping a newer dialog, then continues with
 * afterProductDialogs.
 */
package app.ui.flow;

import android.app.Dialog;

import com.torvibex.ActionBarActivity;

import app.flow.purchase.account.dialog.DialogDismissCallback;

public class DismissMultiDialogListener implements DialogDismissCallback {

    public final ActivityDialogPresenter presenter;

    public DismissMultiDialogListener(ActivityDialogPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDismiss(Dialog dialog, boolean actionTaken) {
        if (ActionBarActivity.getDialog(presenter.activity) == dialog) {
            ActionBarActivity.setDialog(presenter.activity, null);
        }

        ActionBarActivity.afterProductDialogs(presenter.activity);
    }
}
