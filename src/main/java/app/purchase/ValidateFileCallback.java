/*
 * Takes a file entry and passes it on to the wrapped callback when the file exists, verifies
 * against the licence's remaining bytes and the device is online. If the file is missing or fails
 * verification, a download that reports to the same callback starts instead.
 */
package app.purchase;

import android.app.Activity;

import app.catalog.Component;
import app.purchase.util.AppUtils;

import com.torvibex.container.Utils;

import java.io.File;

import util.storage.FileVerifier;

public final class ValidateFileCallback implements Utils.Transformer {
	public final Component licence;
	public final Activity activity;
	public final Utils.Transformer callback;
	
	public ValidateFileCallback(Component licence, Activity activity, Utils.Transformer callback) {
		super();
		this.licence = licence;
		this.activity = activity;
		this.callback = callback;
	}
	
	@Override
	public Object convert(Object o) {
		FileChecks.FileEntry fe = (FileChecks.FileEntry) o;
		boolean exists = new File(fe.path).exists();
		// Only a verified file on an offline device returns false. The download branch returns
		// true before the download finishes.
		Boolean result = true;
		if (exists && FileVerifier.verify(new File(fe.path), licence.getRemainingBytes(fe))) {
			if (!AppUtils.isOnline()) {
				result = false;
			} else {
				callback.convert(fe);
			}
		} else {
			PurchaseFlow.downloadFor(activity, licence, callback);
		}
		return result;
	}
}
