/*
 * Deferred task that hides the snackbar held by the given DismissibleSnackbar.
 */
package app.ui.flow;

import com.torvibex.DismissibleSnackbar;

public class SnackbarHideRunnable implements Runnable {

    public final DismissibleSnackbar snackbar;

    public SnackbarHideRunnable(DismissibleSnackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void run() {
        DismissibleSnackbar.getSnackbar(snackbar).hide(3);
    }
}
