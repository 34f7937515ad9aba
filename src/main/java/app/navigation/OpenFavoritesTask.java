/*
 * Postable task that starts FavoritesActivity from the stored activity through
 * DialogUtils.startActivity, passing the navigation target along, as FavoritesMenuItem does on
 * selection.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import app.purchase.DialogUtils;

import com.torvibex.dictionary.FavoritesActivity;

public final class OpenFavoritesTask implements Runnable {


	public final Activity activity;
	public final ActivityNavigator target;

	public OpenFavoritesTask(Activity activity, ActivityNavigator target) {
		this.activity = activity;
		this.target = target;
	}


	@Override
	public void run() {

		Intent intent = new Intent(activity, FavoritesActivity.class);
		DialogUtils.startActivity(activity, intent, target);

	}

}
