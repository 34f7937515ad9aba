/*
 * Click listener for one BaseDialog: each click calls its cancel(), which also dismisses the
 * dialog.
 */
package app.purchase.license.ui;

import android.view.View;

/**
 * Cancel closes the sign-in dialog.
 */
public class CancelListener implements View.OnClickListener {
    public final BaseDialog dialog;

    public CancelListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
