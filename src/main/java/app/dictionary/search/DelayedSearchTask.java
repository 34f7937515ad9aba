package app.dictionary.search;

/**
 * The search of the collocations screen, once typing has paused.
 */
public class DelayedSearchTask implements Runnable {
    public final CollocationsFragment fragment;
    /**
     * The text at posting time. It is compared exactly, with no trimming, against the box when the
     * task runs.
     */
    public final String query;

    public DelayedSearchTask(CollocationsFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void run() {
        // A newer text replaced this one meanwhile: its own task searches it.
        if (fragment.isAdded() && query.equals(fragment.searchInput.getText().toString())) {
            CollocationsFragment.searchTextChangedOf(fragment, query);
        }
    }
}
