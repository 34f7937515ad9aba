/*
 * Wraps a snackbar action: the caller's listener runs first, then the snackbar is dismissed with
 * event 1, the only event for which Snackbar.hide reports to the result listener.
 */
package app.ui.widgets;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final Snackbar snackbar;
    public final View.OnClickListener listener;

    public ActionClickListener(final Snackbar snackbar, final View.OnClickListener listener) {
        this.snackbar = snackbar;
        this.listener = listener;
    }

    public void onClick(final View v) {
        this.listener.onClick(v);
        Snackbar.dismiss(this.snackbar, 1);
    }
}
