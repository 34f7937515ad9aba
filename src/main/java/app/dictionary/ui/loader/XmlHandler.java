package app.dictionary.ui.loader;

import app.dictionary.ui.AppSettings;

import com.evrivo.core.Dictionary;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The reader of DictionaryGroup's favourites files, over the dictionary their words are in.
 */
public class XmlHandler extends DefaultHandler {
    public final AppSettings.Loader loader;
    public final Dictionary dictionary;

    /**
     * Keeps the loader and the dictionary the favourites' words are looked up in; neither is
     * checked for null.
     */
    public XmlHandler(AppSettings.Loader loader, Dictionary dictionary) {
        this.loader = loader;
        this.dictionary = dictionary;
    }
}
