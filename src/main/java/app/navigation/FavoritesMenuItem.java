/*
 * Menu listener for the favorites entry. Its title comes from MenuHelper, and selecting it starts
 * FavoritesActivity from the stored activity through DialogUtils.startActivity, which also
 * receives the navigation target.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import app.dictionary.ui.menu.MenuHelper;

import app.purchase.DialogUtils;

import com.torvibex.dictionary.FavoritesActivity;

public final class FavoritesMenuItem implements MenuHelper.Listener {

	public final Activity activity;
	public final ActivityNavigator target;

	public FavoritesMenuItem(Activity activity, ActivityNavigator target) {
		this.activity = activity;
		this.target = target;
	}


	@Override
	public String getTitle() {
		return MenuHelper.getFavoritesTitle();
	}

	@Override
	public void onSelected() {

		Intent intent = new Intent(activity, FavoritesActivity.class);
		DialogUtils.startActivity(activity, intent, target);

	}

}
