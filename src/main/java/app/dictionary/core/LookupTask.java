/*
 * Hands a lookup to the callback. If the content manager's current item is loaded, the callback
 * gets that item, its list index, the word and the listener; otherwise it gets only the word and
 * the listener.
 */
package app.dictionary.core;

import app.tasks.LookupCallback;
import app.tasks.ResultCallback;

public class LookupTask implements Runnable {
    public final WordSearchController engine;
    public final LookupCallback callback;
    public final String word;
    public final ResultCallback listener;

    public LookupTask(WordSearchController engine, LookupCallback callback, String word, ResultCallback listener) {
        this.engine = engine;
        this.callback = callback;
        this.word = word;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (engine.contentManager.currentItem.isLoaded()) {
            callback.deliver(engine.contentManager.currentItem, engine.contentManager.currentItem.getListIndex(), word, listener);
        }
        else {
            callback.deliver(word, listener);
        }
    }
}
