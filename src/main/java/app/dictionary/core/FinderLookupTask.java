package app.dictionary.core;

import app.lookup.WordFinder;

/**
 * Plays an entry of a sound base on the controller's background executor; the engine sends the
 * sound to the controller's handler. A negative index plays nothing.
 */
public class FinderLookupTask implements Runnable {
    public final WordSearchController controller;
    public final WordFinder finder;
    public final int index;

    public FinderLookupTask(WordSearchController controller, WordFinder finder, int index) {
        this.controller = controller;
        this.finder = finder;
        this.index = index;
    }

    @Override
    public void run() {
        // A negative index plays nothing. Otherwise getOption runs on the executor's thread, not
        // the main one.
        if (index >= 0) {
            finder.getOption(index);
        }
    }
}
