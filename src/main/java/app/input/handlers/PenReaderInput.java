package app.input.handlers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.dictionary.handlers.ApplicationState;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.purchase.DialogUtils;
import app.catalog.Component;
import app.catalog.Product2;
import app.purchase.util.ByteCodec;
import app.purchase.util.FileUtils;
import app.dictionary.core.WordSearchController;
import app.input.ActionInput;
import app.input.InputType;

import com.input.PenNative.PenReaderSupportedLangsClass;
import com.oup.elt.collocations.R;
import com.torvibex.dictionary.DownloadUtilsDialog;
import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.core.Dictionary;

import java.io.File;
import java.lang.ref.WeakReference;

import lib.penreader.ui.view.PenReaderView;

/**
 * An action for PenReader input.
 */
public class PenReaderInput implements InputAction {
	public final Activity activity;
	public final ApplicationState callbacks;
	public final WordSearchController dictionaries;

	public PenReaderInput(ApplicationState applicationState, Activity activity, 
			WordSearchController dictionaries) {
		this.callbacks = applicationState;
		this.activity = activity;
		this.dictionaries = dictionaries;
	}

	/**
	 * Returns the PenReader language component record with a matching
	 * language code.
	 * @param product the target product map
	 * @param langCode the language code to search for
	 * @return the matching component, or null
	 */
	public static Component findPenLanguage(Product2 product, String langCode) {
		for (Component c : product.getItemsOfType(Component.ComponentType.PENREADER)) {
			if (TextUtils.equals(c.getLang(), langCode)) {
				return c;
			}
		}
		return null;
	}

	/** Returns whether the PenReader resource pack is installed. */
	public static boolean isPackInstalled(Context context) {
		// The pack counts as installed when this one file is found.
		File file = FileUtils.findFile(context, "", "pprsm.dt");
		return file != null;
	}

	/**
	 * Returns whether the language component data has full installed.
	 * @param c the component to look for its data
	 * @return whether the language component data has full installed
	 */
	public static boolean isDownloaded(Component c) {
		Context context = LaunchApplication.instance;
		if (c == null) {
			return false;
		} else if (c.getVariant() != null) {
			return true;
		} else {
			// Without a variant, the file must exist with exactly the component's size, so a
			// partial download counts as not downloaded.
			File file = new File(context.getFilesDir(), c.getFileName());
			return file.exists() && file.length() == c.size;
		}
	}

	/** Checks whether a PenReader language component exists for the
	 * current dictionary language, the resource pack is installed and the
	 * penreader library supports that language.
	 * @param dictionary the current dictionary
	 * @return whether PenReader input is supported for the dictionary
	 */
	public static boolean isSupported(Dictionary dictionary) {
		Product2 product = LaunchApplication.getCurrentProduct();
		String dictionaryLanguage = languageOf(dictionary);
		Component c = findPenLanguage(product, dictionaryLanguage);
        if (c == null) {
            return false;
        }
		// The native support check runs only after a component is found. If the native library
		// cannot be linked, PenReader is reported as unsupported instead of throwing.
		try {
			return isPackInstalled(LaunchApplication.instance) &&
					PenReaderSupportedLangsClass.isLanguageSupported(dictionaryLanguage);
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}


	/** Creates a runnable which starts the file download. */
	public final Runnable createDownloadTask(Component c, File file, DownloadUtilsDialog.Receiver receiver) {
		return new DownloadDialogTask(this, c, file, receiver);
	}

	/**
	 * Shows a dialog and starts a background download of a PenReader language component.
	 * @param c the component to download
	 * @param file the file to save the component to
	 */
	public final void startDownload(Component c, File file) {
		DownloadUtilsDialog.Receiver receiver = new DownloadReceiver(this, c, file);
		DialogUtils.showDownloadDialog((FragmentActivity) activity, c.url, file, c.size,
				receiver);
	}

	@Override
	public void perform(ActionInput param) {
		LaunchApplication context = LaunchApplication.instance;
		Product2 product = LaunchApplication.getCurrentProduct();
		Dictionary dictionary = dictionaries.getCurrentDictionary();
		Component c = findPenLanguage(product, languageOf(dictionary));
		if (c == null) {
			return;
		}
		if (isDownloaded(c)) {
			((DictionaryWordsFragment) callbacks).showPenReaderView();
		} else {
			final File file = new File(context.getFilesDir(), c.getFileName());
			// The file here is missing or has the wrong length, so it is removed and the download
			// starts from an empty file.
			file.delete();
			DialogUtils.showConfirmDialog((FragmentActivity) activity, context.getString(R.string.download_penreader_confirm),
					context.getString(R.string.ok), new DownloadTask(this, c, file));
		}
	}

	/** The ISO code of the language of the dictionary's current list ("en"). */
	public static String languageOf(Dictionary dictionary) {
		// A source code of "en_GB" gives "en". A code without "_" is returned whole.
		return dictionary.getCurrentPair().source.code.split("_")[0];
	}

	@Override
	public boolean isEnabled() {
		Dictionary currentDict = ByteCodec.dictionaryOf(dictionaries);
		// The component need not be downloaded for the action to be enabled; perform offers the
		// download when it is missing.
		return (currentDict != null) && isPackInstalled(LaunchApplication.instance)
				&& isSupported(currentDict);
	}

	@Override
	public InputType getType() {
		return InputType.PENREADER;
	}

	/**
	 * Held weakly, so this static field alone does not keep a view alive.
	 */
	public static WeakReference<PenReaderView> cachedRef;
}
