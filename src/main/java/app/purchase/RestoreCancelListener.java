/*
 * On cancel, stops whatever restore the shared restorer currently runs, rather than the task
 * passed in.
 */
package app.purchase;

import android.content.DialogInterface;

public class RestoreCancelListener implements DialogInterface.OnCancelListener {

	public RestoreCancelListener(PurchaseRestorer.RestoreTask owner) {
		super();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		PurchaseRestorer acquirer = PurchaseRestorer.getInstance();
		acquirer.cancel();
	}
}
