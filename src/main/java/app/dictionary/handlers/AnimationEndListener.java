/*
 * Clears the owning PurchaseDialogs' animating flag when an animation ends, then notifies each
 * registered callback in list order; start and repeat events are ignored.
 */
package app.dictionary.handlers;

import android.view.animation.Animation;

public class AnimationEndListener implements Animation.AnimationListener {

	public final PurchaseDialogs owner;

	public AnimationEndListener(PurchaseDialogs owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag is cleared before any callback runs, so callbacks already see animating as
		// false.
		owner.animating = false;
		for (PurchaseDialogs.Callback callback : owner.callbacks) {
			callback.onAnimationFinished();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
