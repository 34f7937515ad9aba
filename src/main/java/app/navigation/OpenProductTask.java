/*
 * Postable task that opens ProductActivity for the application's current product, marking the
 * intent so purchases can be restored, and starts it through DialogUtils.startActivity.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import app.catalog.Product2;

import app.purchase.DialogUtils;

import com.torvibex.container.ProductActivity;
import com.torvibex.dictionary.LaunchApplication;

public final class OpenProductTask implements Runnable {

	public final Activity activity;
	public final ActivityNavigator target;


	public OpenProductTask(Activity activity, ActivityNavigator target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void run() {

		// Read when the task runs rather than when it is built, so the intent carries whichever
		// product is current at that moment.
		Product2 current = LaunchApplication.getCurrentProduct();
		Intent intent = new Intent(activity, ProductActivity.class)
						.putExtra("product_id", current.id)
						.putExtra("can_restore_purchase", true);

		DialogUtils.startActivity(activity, intent, target);

	}
}
