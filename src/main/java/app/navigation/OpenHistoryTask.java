/*
 * Postable task that starts HistoryActivity from the stored activity through
 * DialogUtils.startActivity, passing the navigation target along with the intent.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import app.purchase.DialogUtils;

import com.torvibex.dictionary.HistoryActivity;

public final class OpenHistoryTask implements Runnable {


	public final Activity activity;
	public final ActivityNavigator target;

	public OpenHistoryTask(Activity activity, ActivityNavigator target) {
		this.activity = activity;
		this.target = target;
	}


	@Override
	public void run() {

		Intent intent = new Intent(activity, HistoryActivity.class);
		DialogUtils.startActivity(activity, intent, target);

	}

}
