/*
 * Snackbar callback whose only state is a reference to its DismissibleSnackbar.
 */
package app.ui.flow;

import app.ui.widgets.Snackbar.SnackbarCallback;

import com.torvibex.DismissibleSnackbar;

public class SnackbarCallbackHolder extends SnackbarCallback {

    public final DismissibleSnackbar snackbar;

    public SnackbarCallbackHolder(DismissibleSnackbar snackbar) {
        this.snackbar = snackbar;
    }
}
