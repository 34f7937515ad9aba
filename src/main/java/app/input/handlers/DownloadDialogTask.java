package app.input.handlers;

import androidx.fragment.app.FragmentActivity;

import app.purchase.DialogUtils;
import app.catalog.Component;

import com.torvibex.dictionary.DownloadUtilsDialog;

import java.io.File;

/**
 * Shows a dialog to download a {@code Component}.
 */
public class DownloadDialogTask implements Runnable {
    /** The component to be downloaded. */
    public final Component item;
    /** The file to save the downloading component to. */
    public final File file;
    /** The owning input action. */
    public final PenReaderInput owner;
    /** The download result handler. */
    public final DownloadUtilsDialog.Receiver receiver;

    public DownloadDialogTask(PenReaderInput penReaderInput, Component component, File file,
                              DownloadUtilsDialog.Receiver receiver) {
        this.owner = penReaderInput;
        this.item = component;
        this.file = file;
        this.receiver = receiver;
    }

    /**
     * Retry action after a failed connection. It shows the download dialog with no confirm step
     * and reuses the same receiver, so later results report there again.
     */
    @Override
    public void run() {
        // owner.activity must be a FragmentActivity, or this cast fails.
        DialogUtils.showDownloadDialog((FragmentActivity) owner.activity,
                item.url, file, item.size, receiver);
    }
}
