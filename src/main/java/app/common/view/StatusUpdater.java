/*
 * Listens to a Downloader and routes each event by type. Queued and running downloads redraw the
 * progress views. A completed one redraws them once more and gives the dialog a
 * DownloadCompleteReceiver as its ready callback, and a failed one gives it a FailureCallback
 * built from the event's info. The four views are set at construction and kept for the updater's
 * life, and cancelled or other events change nothing.
 */
package app.common.view;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.dictionary.handlers.DownloadCompleteReceiver;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.DownloadUtilsDialog;

import lib.download.engine.core.DownloadEvent;
import lib.download.engine.core.DownloadInfo;
import lib.download.engine.core.Downloader;

import java.util.Locale;

/**
 * Shows a download dialog's progress (bytes on the left, percent on the right), and when the
 * download ends sends the dialog's result: complete, or the connection failed.
 */
public class StatusUpdater implements Downloader.Listener {
    public final DownloadUtilsDialog dialog;
    public final TextView statusLeft;
    public final ProgressBar progressBar;
    public final TextView statusRight;

    public StatusUpdater(DownloadUtilsDialog dialog, TextView statusLeft, ProgressBar progressBar, TextView statusRight) {
        this.dialog = dialog;
        this.statusLeft = statusLeft;
        this.progressBar = progressBar;
        this.statusRight = statusRight;
    }

    @Override
    public void onEvent(DownloadEvent event) {
        DownloadInfo info = event.info;
        switch (event.type) {
            case QUEUED:
            case RUNNING:
                showProgress(info);
                break;
            case COMPLETED:
                showProgress(info);
                dialog.setOnReady(new DownloadCompleteReceiver());
                break;
            case FAILED:
                dialog.setOnReady(new FailureCallback(info));
                break;
            default:
                // cancelled by the user: the dialog is gone already
                break;
        }
    }

    public void showProgress(DownloadInfo info) {
        // The server's total is used when it is positive; otherwise the size in the request is
        // used, and when both are zero or negative the percent stays 0 instead of dividing by
        // zero. Example: 512000 of 2048000 bytes gives 512000*100/2048000 = 25, shown as 500 and
        // 2000 KB and "25%".
        long total = info.total > 0 ? info.total : info.request.size;
        int percent = total > 0 ? (int) (info.downloaded * 100 / total) : 0;
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        // Sizes are shown in whole kilobytes (integer division by 1024), and a negative total is
        // shown as 0.
        statusLeft.setText(statusLeft.getContext().getString(R.string.download_progress_kb,
                info.downloaded / 1024, Math.max(total, 0) / 1024));
        statusRight.setText(String.format(Locale.ROOT, "%d%%", percent));
    }

    /**
     * Tells the receivers that the file could not be had: with no message for a failed
     * connection, else why the server's answer was refused.
     */
    public static class FailureCallback extends DownloadUtilsDialog.ReadyCallback {
        public final DownloadInfo info;

        public FailureCallback(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void onReady(DownloadUtilsDialog dialog) {
            // Only a size mismatch or an HTTP failure gets a message; any other failure leaves
            // message null.
            String message = null;
            if (info.failure == DownloadInfo.Failure.SIZE_MISMATCH) {
                message = dialog.getString(R.string.download_wrong_size);
            } else if (info.failure == DownloadInfo.Failure.HTTP) {
                message = dialog.getString(R.string.download_failed);
            }
            DownloadUtilsDialog.dispatchIntent(dialog, DownloadUtilsDialog.createReceiverIntent(dialog,
                    DownloadUtilsDialog.ACTION_ON_CONNECTION_UNAVAILABLE)
                    .putExtra(DownloadUtilsDialog.EXTRA_ERROR_MESSAGE, message));
            // The dialog is dismissed only after the intent is sent. Allowing state loss lets it
            // close even when its state was already saved.
            dialog.dismissAllowingStateLoss();
        }
    }
}
