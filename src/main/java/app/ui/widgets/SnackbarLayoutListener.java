package app.ui.widgets;

import com.evrivo.widget.SnackbarLayout;

/**
 * Set by show when the layout has no size yet, so the entry animation waits for layout.
 */
public class SnackbarLayoutListener implements SnackbarLayout.OnLayoutChangeListener {
    public final Snackbar snackbar;

    public SnackbarLayoutListener(final Snackbar snackbar) {
        this.snackbar = snackbar;
    }
}
