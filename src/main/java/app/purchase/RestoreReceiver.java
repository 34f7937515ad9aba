/*
 * Handles the events of the empty-restore dialog. On dismiss, it syncs serial licences when a
 * serial activation was found. On the neutral button, it opens the restore FAQ screen for a
 * result.
 */
package app.purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.flow.purchase.account.AccountHelper;
import app.dialog.CommonDialog;

import com.torvibex.ActionBarActivity;
import com.torvibex.container.restorepurchasesfaq.RestorePurchasesFAQActivity;

import java.util.LinkedList;

public class RestoreReceiver extends BroadcastReceiver {
	/**
	 * Copies anyIvs from the restore and decides whether a dismiss triggers the licence sync.
	 */
	public final boolean restoreOk;
	public final LinkedList restoredProducts;
	public final LinkedList standaloneProducts;
	public final ActionBarActivity activity;

	public RestoreReceiver(PurchaseRestorer.RestoreTask restoreTask, boolean anyIvs,
			LinkedList restored, LinkedList standalones, ActionBarActivity activity) {
		super();
		restoreOk = anyIvs;
		restoredProducts = restored;
		standaloneProducts = standalones;
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The two lists are the purchased and refunded serial products gathered in onResult. A
		// dismiss with no serial activation changes nothing.
		if (CommonDialog.ON_DISMISS_KEY.equals(intent.getStringExtra(CommonDialog.LISTENER_TYPE_KEY))) {
			if (restoreOk) {
				AccountHelper.licenseSync.update(restoredProducts, standaloneProducts);
			}
		}
		if (intent.hasExtra(CommonDialog.BUTTON_TYPE_KEY)) {
			// 100 is the fallback when the extra is absent, and any value other than
			// BUTTON_NEUTRAL does nothing. The FAQ screen gets the activity's launch mode under
			// extra "w" and is started for a result with request code 1122.
			int type = intent.getIntExtra(CommonDialog.BUTTON_TYPE_KEY, 100);
			switch (type) {
			case DialogInterface.BUTTON_NEUTRAL:
				Intent i = new Intent(context, RestorePurchasesFAQActivity.class).putExtra("w", activity.getLaunchMode());
				activity.startActivityForResult(i, 1122);
				break;
			default:
				break;
			}
		}
	}
}
