package app.engine.core;

import com.evrivo.core.Dictionary;

/** A dictionary's place, for log lines: its current list and catalog path. */
public class DictionaryInfo {
    public final Dictionary dictionary;

    public DictionaryInfo(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public String toString() {
        // The dictionary's state is read on each call, so the line shows the list and path at the
        // time of logging.
        return "listId:" + dictionary.getCurrentWordlistIndex() + " path:" + dictionary.getCurrentPath();
    }
}
