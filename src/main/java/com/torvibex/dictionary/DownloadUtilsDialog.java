package com.torvibex.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util.StringUtil;
import app.dialog.CommonDialog;
import app.purchase.PurchaseFlow;
import app.common.view.StatusUpdater;

import com.oup.elt.collocations.R;

import lib.download.engine.core.Downloader;
import lib.download.engine.core.DownloadRequest;

import java.io.File;

/**
 * Displays a dialog that reports the progress of a file download for the
 * MPen Reader.
 * <p/>
 * During download, the dialog updates a progress bar and the status texts.
 */
public class DownloadUtilsDialog extends CommonDialog {
    // Dialog callback actions
    public static final String ACTION_ON_COMPLETE = StringUtil.withClassName(
            CommonDialog.class, ".on_complete");
    /**
     * The action and extra names are prefixed with the CommonDialog class name, so receivers must
     * match these exact constants.
     */
    public static final String ACTION_ON_CONNECTION_UNAVAILABLE = StringUtil
            .withClassName(CommonDialog.class, ".on_connection_unavailable");

    // Dialog callback extras
    public static final String EXTRA_FILE_PATH = StringUtil.withClassName(
            CommonDialog.class, ".item_file_path");
    public static final String EXTRA_ERROR_MESSAGE = StringUtil.withClassName(
            CommonDialog.class, ".item_error_message");

    /**
     * The base class for the broadcast receiver that receives callbacks from a
     * DownloadUtilsDialog. The implementer should implement the abstract methods
     * and add an instance of this class as a receiver.
     */
    public static abstract class Receiver extends BroadcastReceiver {
        public abstract void onComplete(String filePath);

        public abstract void onConnectionUnavailable(String errorMessage);

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose listener type matches neither action are ignored.
            String listenerType = getListenerType(intent);
            if (TextUtils.equals(listenerType, ACTION_ON_COMPLETE)) {
                // The path is null if the broadcast carries no file path extra.
                onComplete(intent.getStringExtra(EXTRA_FILE_PATH));
            } else if (TextUtils.equals(listenerType,
                    ACTION_ON_CONNECTION_UNAVAILABLE)) {
                onConnectionUnavailable(intent
                        .getStringExtra(EXTRA_ERROR_MESSAGE));
            }
        }

    }


    /**
     * Arguments describing the file to download
     */
    public static class DownloadArguments extends Args {
        // The URL to the resource
        public String url;
        // The destination file to download
        public File file;
        // The total number of bytes to download
        public long size;
    }

    /**
     * A callback to be invoked when the DownloadUtilsDialog is ready.
     */
    public abstract static class ReadyCallback {
        /**
         * Invoked when the DownloadUtilsDialog is ready.
         *
         * @param downloadUtilsDialog The running instance of
         *                            DownloadUtilsDialog
         */
        public abstract void onReady(DownloadUtilsDialog downloadUtilsDialog);
    }

    public ReadyCallback pendingCallback = null;

    /**
     * Attaches a callback to this DownloadUtilsDialog. The callback will be invoked when
     * this DownloadUtilsDialog can accept commands.
     *
     * @param callback the callback
     */

    public final void setOnReady(ReadyCallback callback) {
        if (isReady()) {
            callback.onReady(this);
        } else {
            pendingCallback = callback;
        }
    }

    /** Whether the dialog is shown and resumed, so that it can send results and be dismissed. */
    public boolean isReady() {
        return resumed && isAdded();
    }

    /**
     * Shows the download dialog of a file: it downloads url into file, size bytes (0 or less for
     * unknown), and tells the receiver how it ended.
     */
    public static DownloadUtilsDialog show(FragmentActivity activity, String url, File file, long size, Receiver receiver) {
        DownloadArguments args = new DownloadArguments();
        args.url = url;
        args.file = file;
        args.size = size;
        args.setButtons(ButtonSpec.CANCEL);
        return new DownloadUtilsDialog().show(activity, args, receiver);
    }

    /** The result intent of the dialog's download, for its receivers. */
    public static Intent createReceiverIntent(DownloadUtilsDialog dialog, String action) {
        return dialog.buildResultIntent(action);
    }

    /** Sends a result to the dialog's receivers. */
    public static void dispatchIntent(DownloadUtilsDialog dialog, Intent intent) {
        dialog.dispatchResult(intent);
    }

    /** What the dialog downloads. */
    public static DownloadArguments getDownloadInfo(DownloadUtilsDialog dialog) {
        return (DownloadArguments) dialog.args;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.mpenreader_download, null);

        // The download is created and started only once per dialog instance, so a recreated
        // content view reuses the running download instead of starting a second one.
        if (downloader == null) {
            downloader = new Downloader(getActivity(), new PurchaseFlow.Config(getActivity().getApplicationContext()));
            downloadRequest = new DownloadRequest();
            downloadRequest.url = ((DownloadArguments) args).url;
            // args.file must have a parent directory; a bare file name gives a null directory
            // here.
            downloadRequest.directory = ((DownloadArguments) args).file.getParentFile();
            downloadRequest.fileName = ((DownloadArguments) args).file.getName();
            downloadRequest.size = ((DownloadArguments) args).size;
            downloadRequest.autoStart = true;
            // A failed download leaves its partial file on disk.
            downloadRequest.deleteOnFailure = false;
            // the notification names the product the file belongs to (the current one's pen pack)
            downloadRequest.extras.put("product", LaunchApplication.getCurrentProduct());
            downloader.start(downloadRequest);
            // The first event is delivered on the main thread after this, so the listener set now
            // hears it.
            downloader.listener = new StatusUpdater(this,
                    (TextView) contentView.findViewById(R.id.status_left),
                    (ProgressBar) contentView.findViewById(R.id.progress_bar),
                    (TextView) contentView.findViewById(R.id.status_right));
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (pendingCallback != null) {
            // The field is cleared before the call so that setOnReady can store the callback again
            // without it being dropped.
            ReadyCallback callback = pendingCallback;
            pendingCallback = null;
            // Call again
            setOnReady(callback);
        }
    }

    /**
     * Cancels the running download when the dialog is cancelled.
     */
    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The request is cancelled before the base class handles the cancel.
        downloader.cancel(downloadRequest);
        super.onCancel(dialog);
    }

    /** The Cancel button stops the download too. */
    @Override
    public void onButtonClicked(int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE && downloader != null) {
            downloader.cancel(downloadRequest);
        }
    }

    public boolean resumed;
    public Downloader downloader;
    public DownloadRequest downloadRequest;
}
