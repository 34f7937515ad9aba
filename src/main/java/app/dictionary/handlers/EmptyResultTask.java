package app.dictionary.handlers;

/**
 * Runs when a search of the words screen found nothing: the empty view shows, with the words
 * spelled like the query when there are any.
 */
public class EmptyResultTask implements Runnable {
    public final DictionaryWordsFragment fragment;
    public final String query;

    public EmptyResultTask(DictionaryWordsFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void run() {
        // The search can finish after the fragment was detached; then nothing is shown.
        if (fragment.isAdded()) {
            fragment.showEmptyState(query);
        }
    }
}
