/*
 * Links a manager Record back to its Snackbar; the manager casts callbacks to this type to reach
 * it.
 */
package app.ui.widgets;

public class SnackbarTimeoutAdapter implements SnackbarManager.TimeoutCallback {
    public final Snackbar snackbar;

    public SnackbarTimeoutAdapter(final Snackbar snackbar) {
        this.snackbar = snackbar;
    }
}
