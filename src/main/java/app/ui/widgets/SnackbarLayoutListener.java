/*
 * One-shot layout listener. On the first layout change after show it plays the enter animation and
 * then removes itself, so later layout passes don't replay it.
 */
package app.ui.widgets;

import android.view.View;

import com.evrivo.widget.SnackbarLayout;

public class SnackbarLayoutListener implements SnackbarLayout.OnLayoutChangeListener {
    public final Snackbar snackbar;

    public SnackbarLayoutListener(final Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom) {
        Snackbar.animateIn(this.snackbar);
        Snackbar.getLayout(this.snackbar).setOnLayoutChangeListener(null);
    }
}
