/*
 * Shows the download dialog for targetFile once a file size arrives through convert. The int
 * result of ContentLengthTask autoboxes to the Integer this expects.
 */
package app.dictionary.handlers;

import androidx.fragment.app.FragmentActivity;

import com.torvibex.container.Utils;
import com.torvibex.dictionary.DownloadUtilsDialog;

import java.io.File;


public final class DownloadCallback implements Utils.Transformer {

	public final FragmentActivity activity;
	public final File targetFile;
	/** The address of the file to download. */
	public final String dictionaryName;
	public final DownloadUtilsDialog.Receiver receiver;


	public DownloadCallback(final FragmentActivity activity, final String dictionaryName, final File targetFile,
			DownloadUtilsDialog.Receiver receiver) {
		super();
		this.activity = activity;
		this.dictionaryName = dictionaryName;
		this.targetFile = targetFile;
		this.receiver = receiver;
	}

	@Override
	public Object convert(Object arg) {
		// arg must be an Integer; any other type throws ClassCastException, and null throws
		// NullPointerException.
		int size = ((Integer) arg).intValue();
		DownloadUtilsDialog.show(activity, dictionaryName, targetFile, size, receiver);
		return null;
	}

}
