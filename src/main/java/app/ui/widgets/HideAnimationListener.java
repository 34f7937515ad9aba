/*
 * Exit-animation listener: when the snackbar's out animation ends, it hides the snackbar with the
 * event code it was built with. That removes the view, runs the callback side effects and frees
 * the manager's slot.
 */
package app.ui.widgets;

import android.view.animation.Animation;

public class HideAnimationListener implements Animation.AnimationListener {
    public final Snackbar snackbar;
    public final int event;

    public HideAnimationListener(final Snackbar snackbar, final int event) {
        this.snackbar = snackbar;
        this.event = event;
    }

    public void onAnimationEnd(final Animation animation) {
        Snackbar.hideNow(this.snackbar, this.event);
    }

    public void onAnimationRepeat(final Animation animation) {
    }

    public void onAnimationStart(final Animation animation) {
    }
}
