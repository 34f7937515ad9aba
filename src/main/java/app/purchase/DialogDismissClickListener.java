/*
 * Click handler that dismisses a dialog through the holder it was built with, whatever view was
 * clicked.
 */
package app.purchase;

import android.view.View;

public class DialogDismissClickListener implements View.OnClickListener {

    public final DialogUtils.DialogHolder dialogHolder;

    public DialogDismissClickListener(DialogUtils.DialogHolder dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(View v) {
        dialogHolder.dismiss();
    }
}
