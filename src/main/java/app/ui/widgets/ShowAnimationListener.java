/*
 * Enter-animation listener. When the animation ends, the snackbar's callback gets onShown if one
 * is set, and only then does the manager start the timeout. The display time therefore counts from
 * the moment the bar is fully in.
 */
package app.ui.widgets;

import android.view.animation.Animation;

public class ShowAnimationListener implements Animation.AnimationListener {
    public final Snackbar snackbar;

    public ShowAnimationListener(final Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public void onAnimationEnd(final Animation animation) {
        if (Snackbar.getCallback(this.snackbar) != null) {
            Snackbar.getCallback(this.snackbar).onShown(this.snackbar);
        }
        SnackbarManager.getInstance().restartTimeout(Snackbar.getManagerCallback(this.snackbar));
    }

    public void onAnimationRepeat(final Animation animation) {
    }

    public void onAnimationStart(final Animation animation) {
    }
}
