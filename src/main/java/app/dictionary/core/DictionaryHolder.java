package app.dictionary.core;

import com.evrivo.core.Dictionary;
import com.evrivo.wrappers.engine.JNIEngine;
import com.torvibex.dictionary.LaunchApplication;

import java.io.File;
import java.io.InputStream;

/**
 * A picture base of the product, opened on its own engine, whose pictures the article pages load
 * by name ("id[_width[_height]]", as Dictionary's image provider reads it).
 */
public class DictionaryHolder implements ImageSource {
    public final String name;
    public final Dictionary dictionary;

    public DictionaryHolder(String name, Dictionary dictionary) {
        this.name = name;
        this.dictionary = dictionary;
    }

    /**
     * Opens the base in file at offset (size 0 = to the end of the file); null when it can't be
     * opened.
     */
    public static DictionaryHolder create(String name, File file, long offset, long size) {
        JNIEngine engine = new JNIEngine();
        // Any exception from open gives null, and the engine is not kept.
        try {
            engine.open(file.getAbsolutePath(), offset, size);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new DictionaryHolder(name, new Dictionary(LaunchApplication.getAppContext(), engine, null, null, name));
    }

    @Override
    public InputStream openImageStream(String name) {
        // name is passed on unchanged, in the id[_width[_height]] form. All three methods ask the
        // same dictionary's provider.
        return dictionary.getImageProvider().openImageStream(name);
    }

    @Override
    public boolean isCacheable() {
        return dictionary.getImageProvider().isCacheable();
    }

    @Override
    public String getMimeType() {
        return dictionary.getImageProvider().getMimeType();
    }
}
