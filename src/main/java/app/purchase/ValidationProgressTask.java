/*
 * Copy task tied to a confirm dialog. While it prepares and copies, the dialog cannot be cancelled
 * and its progress view is visible. When the copy finishes, the dialog becomes cancellable again
 * and the progress view is hidden.
 */
package app.purchase;

import android.view.View;

import app.catalog.Component;
import app.dialog.ConfirmDialog;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;

public class ValidationProgressTask extends FileCopyTask {
	public final ConfirmDialog dialog;

	public ValidationProgressTask(InstallValidationCallback callback, Component licence, FileChecks.FileEntry[] fileEntries,
			FileChecks.FileEntry sdcFile, Utils.Transformer onSuccess, ConfirmDialog dialog) {
		super(licence, fileEntries, sdcFile, onSuccess);
		this.dialog = dialog;
	}

	@Override
	public void onFinishCopy() {
		dialog.setCancelable(true);
		dialog.view.findViewById(R.id.progress).setVisibility(View.GONE);
	}

	@Override
	public void onPrepare() {
		dialog.setCancelable(false);
		dialog.view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}
}
