package app.dictionary.core;

/**
 * A search of a word list that Dictionary.setListener hands to its SearchTaskRunner: the list, the
 * text and the kind of search. A newer task cancels the running one.
 */
public class SearchTask {
    public enum Type {
        /** Full-text search of the list, or a wildcard search when the text holds '?' or '*'. */
        NORMAL,
        /** Headwords that contain every word of the text. */
        CONTAINS,
        ANAGRAM,
        /** A picture dictionary's auxiliary list, searched by the text. */
        NUMBER,
        NUMBER_WHITESPACE,
        /** Headwords spelled like the text: spelling suggestions, else similar headwords. */
        HEADWORD_MATCHING,
        ADVANCED_HEADWORD_SEARCH,
        PICTURE_DICTIONARY_TO,
        PICTURE_DICTIONARY_FROM
    }

    /**
     * The index of the list the search runs in.
     */
    public final int wordlistIndex;
    public final String text;
    public final Type type;
    /** A silent task reports no result. */
    public boolean silent;
    /** Set by the runner when the task starts. */
    public SearchTaskRunner.TaskListener callback;
    /**
     * Volatile, so a cancel made on another thread is seen by the running search without a lock.
     */
    private volatile boolean cancelled;

    public SearchTask(int wordlistIndex, String text, Type type) {
        this.wordlistIndex = wordlistIndex;
        this.text = text;
        this.type = type;
    }

    /**
     * Only raises the flag; nothing here interrupts the search, which stops once it sees
     * isCancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Runs on the main thread when the search found nothing (an empty text finds nothing). */
    public void runFallback() {
    }
}
