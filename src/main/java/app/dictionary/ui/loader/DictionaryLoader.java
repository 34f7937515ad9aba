package app.dictionary.ui.loader;

import android.content.Context;

import app.catalog.Product2;
import app.dictionary.core.DictionaryOpener;
import app.dictionary.ui.AppSettings;

import com.evrivo.core.Dictionary;
import com.evrivo.wrappers.engine.JNIEngine;

/**
 * What DictionaryGroup's favourites import reads words against: the dictionary it opened. Also
 * opens a product's dictionary on its own, as the profiles' titles read it.
 */
public class DictionaryLoader implements AppSettings.Loader {
    public final Context context;
    public final Dictionary dictionary;

    public DictionaryLoader(Context context, Dictionary dictionary) {
        this.context = context;
        this.dictionary = dictionary;
    }

    /** Starts at the dictionary's first list. */
    @Override
    public void prepare() {
        // Selecting list 0 replaces whatever list the dictionary had open.
        dictionary.selectWordlist(0);
    }

    /** A product's dictionary, its demo base unless the product is licensed; null when it can't be opened. */
    public static Dictionary load(Context context, Product2 product, String sdcRoot) {
        // A new engine is created on every call; nothing is shared between loads.
        JNIEngine engine = new JNIEngine();
        try {
            // A false result from the opener means no base could be opened for the product.
            if (!DictionaryOpener.openEngineFor(context, product, product.isLocked(), sdcRoot, engine)) {
                return null;
            }
            // The dictionary is identified by the product id.
            return new Dictionary(context, engine, null, null, product.id);
        } catch (Exception e) {
            return null;
        }
    }
}
