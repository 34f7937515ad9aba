package app.dictionary.core;

import com.evrivo.core.Dictionary;

import java.util.LinkedList;

/**
 * What a dictionary's engine has selected at one moment: list, catalog path and word. Error
 * messages show it.
 */
public class DictionaryState {
    public final int listIndex;
    public final LinkedList<Integer> path;
    public final int wordIndex;
    public final int wordCount;

    public DictionaryState(Dictionary dictionary) {
        // Read under the engine's lock, so the four values agree with each other for code that
        // also locks it.
        synchronized (dictionary.engine) {
            listIndex = dictionary.getCurrentWordlistIndex();
            path = dictionary.getCurrentPath();
            wordIndex = dictionary.getCurrentIndex();
            wordCount = dictionary.getWordCount();
        }
    }

    @Override
    public String toString() {
        return "DictionaryState{list=" + listIndex + ", path=" + path + ", word=" + wordIndex + ", words=" + wordCount + '}';
    }
}
