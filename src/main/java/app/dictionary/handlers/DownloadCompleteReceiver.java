package app.dictionary.handlers;

import android.content.Intent;

import com.torvibex.dictionary.DownloadUtilsDialog;

public class DownloadCompleteReceiver extends DownloadUtilsDialog.ReadyCallback {
	/**
	 * Sends the completion intent carrying the downloaded file's absolute path. The dialog is then
	 * made non-cancelable so it cannot be cancelled after completion, and closed.
	 */
	@Override
	public void onReady(DownloadUtilsDialog dialog) {
		final Intent intent = DownloadUtilsDialog.createReceiverIntent(dialog, DownloadUtilsDialog.ACTION_ON_COMPLETE)
				.putExtra(DownloadUtilsDialog.EXTRA_FILE_PATH, DownloadUtilsDialog.getDownloadInfo(dialog).file.getAbsolutePath());
		DownloadUtilsDialog.dispatchIntent(dialog, intent);
		dialog.setCancelable(false);
		dialog.dismissAllowingStateLoss();
	}
}
