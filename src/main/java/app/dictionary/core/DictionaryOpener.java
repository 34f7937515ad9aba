/*
 * Opens the native dictionary engines for the current product and builds the DictionaryManager
 * from them. Each engine's base comes either from a component packaged inside the APK, read at an
 * offset, or from a separate file whose size must match the component and whose storage must be
 * available. createDictionary first sets the static SearchPrefs.ready flag from hasEnabledGroup
 * and opens five engines. It then replaces any previous manager and may run a one-time spelling
 * update.
 */
package app.dictionary.core;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.catalog.Component;
import app.catalog.Product2;
import app.dictionary.ui.AppSettings;
import app.purchase.PurchaseFlow;
import app.purchase.ListType;
import app.purchase.util.AppUtils;
import app.storage.SpellingMigration;

import com.torvibex.dictionary.LaunchApplication;
import com.evrivo.wrappers.engine.JNIEngine;

import java.io.File;

public class DictionaryOpener {

	/**
	 * Passed to every engine open and to the manager and helper built in createDictionary.
	 */
	public final Context context;
	/**
	 * Null until the first successful createDictionary; each later successful call closes it
	 * before replacing it.
	 */
	public DictionaryManager dictionary;

	public enum OpenResult {
		ERROR_COMMON, ERROR_JNI, ERROR_NO
	}

	public DictionaryOpener(Context context) {
		this.context = context;
	}

	public static JNIEngine openEngine(Context apkContext, String sdcRoot) throws Exception {

		final Product2 product = LaunchApplication.getCurrentProduct();

		// The component matching sdcRoot and the demo flag; when there is none, null is returned
		// and no engine is created.
		Component type = product.findItem(sdcRoot, LaunchApplication.isDemo());

		if (type != null) {
			PurchaseFlow.DownloadState baseState = PurchaseFlow.getInstance().getDownloadState(product, type);
			// A base shipped in the assets is named by its sdc name, otherwise the downloaded
			// file's path is used; openWordBase still tries the APK copy first.
			String base = (baseState == PurchaseFlow.DownloadState.ASSETS) ? type.getSdcName() : PurchaseFlow.getInstance().getFileInfo(type).path;
			JNIEngine engine = new JNIEngine();
			// A failed open returns null rather than an engine that is not open.
			boolean openresult = openWordBase(apkContext, base, engine, type);
			if (openresult) {
				return engine;
			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Opens the engine on the product's dictionary: its demo base when demo is set, else its full
	 * base (findDictionary matches a component's demo flag).
	 */
	public static boolean openEngineFor(Context apkContext, Product2 product, boolean demo, String sdcRoot, JNIEngine engine) throws Exception {

		// sdcRoot serves as the file path for openWordBase when the dictionary is not packaged in
		// the APK.
		Component type = product.findDictionary(demo);
		return openWordBase(apkContext, sdcRoot, engine, type);

	}

	/**
	 * Returns true only once engine.open has run; exceptions thrown by open reach the caller.
	 */
	public static boolean openWordBase(Context apkContext, String base, JNIEngine engine, Component type) throws Exception {
		// A component inside the APK is opened in place, from the APK path plus the component's
		// start offset and byte size.
		if (Component.exists(apkContext, type)) {
			engine.open(AppUtils.getApkPath(apkContext), Component.getStartOffset(apkContext, type), Component.getFileSize(apkContext, type));
		} else if (base != null) {
			File file = new File(base);
			// The file must exist and have exactly the component's size, so a file of any other
			// length returns false here.
			if ((file.isFile()) && (file.length() == type.size)) {

				if (!isMounted(apkContext, file)) {
					Log.e("shdd", "|\tStartThread.openWordBase file:" + file.getCanonicalPath() + " in UNMONTED storage");
					return false;
				}
			} else {

				new StringBuilder("|\tStartThread.openWordBase; file.isFile():").append(String.valueOf(file.isFile())).append("; file.length():").append(file.length())
						.append("; type.getBaseSize(product):").append(type.size).append("; base:").append(base).toString();

				return false;
			}

			// A standalone file is opened whole, with offset and size both 0.
			engine.open(file.getAbsolutePath(), 0, 0);
		} else {

			return false;
		}
		return true;
	}

	/** A file in the app's own storage, or on external storage that is mounted. */
	static boolean isMounted(Context context, File file) {
		String path = file.getAbsolutePath();
		// Files under the app's own data directory are accepted without asking for the storage
		// state; this is a plain string prefix test.
		if (path.startsWith(context.getApplicationInfo().dataDir) || path.startsWith(context.getFilesDir().getParent())) {
			return true;
		}
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(file));
	}

	/**
	 * проверяет, есть ли у продукта хотя бы одна группа из включённых в настройках, возвращает результат
	 */
	public static boolean hasEnabledGroup(Product2 product) {

		// English must be one side of the pair; the loop then only asks whether any enabled
		// component type is present, so a pair without English always yields false.
		boolean hasEnglish = Language.English.code.equals(product.langFrom) || Language.English.code.equals(product.langTo);

		for (Component.ComponentType type : AppSettings.getInstance().getEnabledComponentTypes()) {
			if (product.hasItemOfType(type)) {
				if (hasEnglish) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Marks SearchPrefs.initialized once ready is set and reports it; when ready is false nothing
	 * changes, so initialized keeps any earlier true.
	 */
	public final boolean refreshFlag() {
		if (SearchPrefs.ready) {
			SearchPrefs.initialized = true;
			return SearchPrefs.initialized;
		}

		return false;
	}

	public OpenResult createDictionary() {

		// ready must be set before refreshFlag, which reads it, and before the helper check
		// further down.
		SearchPrefs.ready = hasEnabledGroup(LaunchApplication.getCurrentProduct());

		refreshFlag();

		// All five engines open the same product base and are handed to the manager by position.
		JNIEngine[] engines = new JNIEngine[5];

		for (int i = 0; i < engines.length; i++) {
			engines[i] = new JNIEngine();
		}

		DictionaryHelper helper;
		try {
			for (JNIEngine engine : engines) {
				// An unlicensed user gets the demo base, a licensed one the full base.
				boolean isOpen = openEngineFor(context, LaunchApplication.getCurrentProduct(), LaunchApplication.isDemo(), LaunchApplication.dictionaryPath, engine);
				// One engine that fails to open aborts the whole build and leaves the previous
				// manager in place.
				if (!isOpen) {
					return OpenResult.ERROR_COMMON;
				}
			}

			helper = null;
			// The helper is built only while ready is true; otherwise the manager gets null.
			if (refreshFlag()) {
				helper = new DictionaryHelper(context, LaunchApplication.getCurrentProduct());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return OpenResult.ERROR_COMMON;
		}

		if (dictionary != null) {
			dictionary.closeAll();
		}
		dictionary = new DictionaryManager(context, engines[0], engines[1], engines[2], engines[3], engines[4], helper);

		if (WordSearchController.stores != null) {
			WordSearchController.stores.sync(context, dictionary);
		}

		// однократное обновление базы правописания для китайских словарей
		Product2 current = LaunchApplication.getCurrentProduct();
		// The preference key works as a done-marker: it is written only after update and close
		// finish, so an exception in between leaves it absent and the update runs again on the
		// next call.
		if (AppSettings.getInstance().isSpellingUpdateEnabled()
				&& (current.langFrom.equals(Language.Chinese.code) || current.langTo.equals(Language.Chinese.code))
				&& !ListType.Spelling.getPreferences().contains(SpellingMigration.getPrefKey())) {
			SpellingMigration migration = new SpellingMigration(context).open();
			migration.update(dictionary.primaryDictionary);
			migration.close();
			ListType.Spelling.getPreferences().edit().putString(SpellingMigration.getPrefKey(), "UPDATED").apply();
		}
		return OpenResult.ERROR_NO;
	}
}
