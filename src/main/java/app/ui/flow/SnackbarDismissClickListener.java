/*
 * Click handler that schedules the wrapped snackbar to be dismissed, and does nothing when
 * DismissibleSnackbar returns no snackbar for it.
 */
package app.ui.flow;

import android.view.View;

import com.torvibex.DismissibleSnackbar;

public class SnackbarDismissClickListener implements View.OnClickListener {

    public final DismissibleSnackbar snackbar;

    public SnackbarDismissClickListener(DismissibleSnackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        if (DismissibleSnackbar.getSnackbar(snackbar) != null) {
            DismissibleSnackbar.getSnackbar(snackbar).scheduleDismiss(3);
        }
    }
}
