package app.dictionary.handlers;

import app.dictionary.core.SearchTask;
import app.input.InputType;

import com.evrivo.core.Dictionary;

/**
 * A search the words screen started: where its result list goes and what to show when it finds
 * nothing.
 */
public class ResultTask extends SearchTask {
    public final DictionaryWordsFragment.PendingSearch pending;
    public final Dictionary dictionary;
    public final InputType searchMode;
    /** Whether the list shown when nothing was found starts at its first word. */
    public final boolean showFirst;

    public ResultTask(DictionaryWordsFragment.PendingSearch pending, Dictionary dictionary, int wordlistIndex,
                      String text, Type type, InputType searchMode, boolean showFirst) {
        super(wordlistIndex, text, type);
        this.pending = pending;
        this.dictionary = dictionary;
        this.searchMode = searchMode;
        this.showFirst = showFirst;
    }

    /** Nothing found: the fragment's callback for that runs, if it gave one. */
    @Override
    public void runFallback() {
        // The pending list task is cleared before the callback, so the callback sees no search
        // still pending.
        DictionaryWordsFragment.setPendingListTask(pending.fragment, null);
        if (pending.finishedCallback != null) {
            pending.finishedCallback.run();
        }
    }
}
