package app.input.handlers;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.purchase.DialogUtils;
import app.catalog.Component;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.DownloadUtilsDialog;

import java.io.File;

/**
 * A callback that is notified about the status of the
 * background download.
 */
public class DownloadReceiver extends DownloadUtilsDialog.Receiver {
    /** The component to be downloaded. */
    public final Component item;
    /** The file to save the downloading component to. */
    public final File file;
    /** The owning input action. */
    public final PenReaderInput owner;

    public DownloadReceiver(PenReaderInput penReaderInput, Component component, File file) {
        this.owner = penReaderInput;
        this.item = component;
        this.file = file;
    }

    @Override
    public void onComplete(String str) {
        // The str argument is ignored; the OK button runs RefreshTask to show the PenReader view.
        DialogUtils.showOptionDialog((FragmentActivity) owner.activity, null,
                ResourceUtils.getString(R.string.download_penreader_success),
                true, ResourceUtils.getString(R.string.ok), new RefreshTask(this));
    }

    @Override
    public void onConnectionUnavailable(String str) {
        // A null or empty message is replaced by the generic network-unavailable text.
        if (TextUtils.isEmpty(str)) {
            str = ResourceUtils.getString(R.string.cant_start_download_network_unavailable);
        }
        // Retry shows the download dialog again with this same receiver. Every failure offers
        // another retry, with no limit.
        DialogUtils.showConfirmDialog((FragmentActivity) owner.activity, str,
                ResourceUtils.getString(R.string.retry), owner.createDownloadTask(item, file, this));
    }
}
