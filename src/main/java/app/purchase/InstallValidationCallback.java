/*
 * Install step for a confirm dialog. It checks the file entries, the sdc file and whether the
 * component can be installed, and downloads the product again when any of these fail. Otherwise it
 * verifies the sdc file and queues a background copy task that reports through the given success
 * transformer.
 */
package app.purchase;

import android.app.Activity;
import android.widget.Toast;

import app.catalog.Component;
import app.catalog.Product2;
import app.dialog.ConfirmDialog;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

import java.io.File;

import util.storage.FileVerifier;

public final class InstallValidationCallback implements ConfirmDialog.InstallCallback{
	public final Activity activity;
	public final PurchaseFlow.FlowCallback listener;
	public final Runnable finishAction;

	public InstallValidationCallback(Activity activity, PurchaseFlow.FlowCallback listener, Runnable finishAction) {
		super();
		this.activity = activity;
		this.listener = listener;
		this.finishAction = finishAction;
	}

	@Override
	public Boolean onInstall(ConfirmDialog dialog, Product2 product, FileChecks.FileEntry[] fileEntries, FileChecks.FileEntry sdcFile, Component component, Utils.Transformer<Boolean, Void> onSuccess) {
		// If any of the three checks fails, the dialog closes and a fresh download starts. The
		// method then returns null rather than true or false.
		if (!FileChecks.isValid(fileEntries) || !FileChecks.isValid(sdcFile) || !PurchaseFlow.isInstallable(fileEntries, component)) {
			dialog.dismiss();
			PurchaseFlow.download(activity, product, listener, finishAction);
			return null;
		}

		File sdc = new File(sdcFile.path);
		// The sdc file must pass verification against the bytes the component still reports for
		// that entry. If it fails, a short "insufficient" toast appears and false is returned.
		boolean verified = FileVerifier.verify(sdc, component.getRemainingBytes(sdcFile));
		if (!verified) {
			Toast.makeText(activity, R.string.insufficient, Toast.LENGTH_SHORT).show();
			return false;
		}

		PurchaseFlow.getBaseFile(component, sdcFile).delete();

		final ValidationProgressTask copyTask = new ValidationProgressTask(this, component, fileEntries, sdcFile, onSuccess, dialog);
		// The copy is started through Utils.executeParallel with no arguments. True is returned at
		// once, before the copy finishes.
		Utils.executeParallel(copyTask, new Void[0]);
		return true;
	}
}
