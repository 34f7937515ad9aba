package app.dictionary.ui.loader;

import android.content.Context;

import app.dictionary.ui.AppSettings;

import com.evrivo.core.Dictionary;

/**
 * What DictionaryGroup's favourites import reads words against: the dictionary it opened.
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
        dictionary.selectWordlist(0);
    }
}
