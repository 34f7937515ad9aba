package app.tasks;

import com.evrivo.core.WordItem;

/**
 * Looks up a word the user picked in an article, in the context of the article's item when it has
 * one; loading is set while an article is being loaded for it.
 */
public abstract class LookupCallback {
    /**
     * Volatile, so a change made on one thread is seen on others without locking.
     */
    public volatile boolean loading;

    /** A word picked in the article of item, which lies in list listIndex. */
    public abstract void deliver(WordItem item, int listIndex, String word, ResultCallback listener);

    /** A word picked with no article item around it. */
    public abstract void deliver(String word, ResultCallback listener);
}
