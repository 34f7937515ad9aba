package app.dictionary.core;

import android.content.Context;

import com.evrivo.core.Dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * The dictionaries over the add-on bases the manager has open, by their source (a language code).
 * The manager closes them with the rest.
 */
public class DictionaryGroup {
    public final Map<String, Dictionary> dictionaries = new HashMap<>();

    public DictionaryGroup(Context context, DictionaryManager manager) {
        for (ResourceHandle handle : manager.openResources) {
            // Skips handles with no engine or a closed one. A later handle with the same source
            // replaces an earlier one.
            if (handle.engine != null && handle.engine.isOpen()) {
                dictionaries.put(handle.source, new Dictionary(context, handle.engine, null, manager, handle.source));
            }
        }
    }
}
