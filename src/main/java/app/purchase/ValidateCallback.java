/*
 * Validation step for a confirm dialog. When every file entry checks out, deletion is handed to
 * the flow callback and its answer returned. Otherwise the dialog closes, the product is
 * downloaded again and false is returned.
 */
package app.purchase;

import android.app.Activity;

import app.catalog.Component;
import app.catalog.Product2;
import app.dialog.ConfirmDialog;

public final class ValidateCallback implements ConfirmDialog.ValidationCallback {
	public final PurchaseFlow.FlowCallback listener;
	public final Activity activity;
	public final Runnable finishAction;
	
	public ValidateCallback(PurchaseFlow.FlowCallback listener, Activity activity, Runnable finishAction) {
		super();
		this.listener = listener;
		this.activity = activity;
		this.finishAction = finishAction;
	}

	@Override
	public Boolean validate(ConfirmDialog dialog, Product2 product, FileChecks.FileEntry[] fileEntries, Component component) {
		if (FileChecks.isValid(fileEntries)) {
			return listener.onDelete(product, fileEntries, component);
		} else {
			dialog.dismiss();
			PurchaseFlow.download(activity, product, listener, finishAction);
			return false;
		}
	}
}
