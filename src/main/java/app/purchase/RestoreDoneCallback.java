/*
 * Finishes a scan-backed restore. It closes the owner's progress dialog and adds the standalone
 * answers and failed packages to the shared results map under "standalones" and "updates", each
 * only when non-empty. It then passes the map to the owner's onResult as a success.
 */
package app.purchase;

import android.app.ProgressDialog;
import android.util.Pair;

import app.catalog.Product2;

import java.util.HashMap;
import java.util.LinkedList;

public class RestoreDoneCallback	implements PurchaseRestorer.DrmPackageScanner.ScanCallback {
	public final HashMap results;
	public final RestoreInAppTask host;

	public RestoreDoneCallback(RestoreInAppTask restoreInAppTask, HashMap results) {
		this.host = restoreInAppTask;
		this.results = results;
	}
	
	public void notifyDone(HashMap<Product2, Boolean> standalones,
			LinkedList<String> failedPackages) {
		ProgressDialog progressDialog = host.owner.progressDialog;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (standalones.size() > 0) {
			results.put("standalones", standalones);
		}
		if (!failedPackages.isEmpty()) {
			results.put("updates", failedPackages);
		}
		// The result is reported as SUCCESS even when every scanned package failed or none was
		// found.
		host.owner.onResult(new Pair<PurchaseResult, Object>(PurchaseResult.SUCCESS, results));
	}
}
