/*
 * Postable navigation step: when it runs, it passes the stored activity, target and data to
 * DialogUtils.navigate, with null as the first argument.
 */
package app.navigation;

import android.app.Activity;

import app.purchase.DialogUtils;

public final class DeferredNavigation implements Runnable {

	public final Activity activity;
	public final ActivityNavigator target;
	public final Object data;


	public DeferredNavigation(Activity activity, ActivityNavigator target, Object data) {
		this.activity = activity;
		this.target = target;
		this.data = data;
	}

	@Override
	public void run() {

		DialogUtils.navigate(null, activity, target, data);

	}
}
