/*
 * Callback run after a collocations search: in COLLOCATIONS_FTS mode with a non-empty query, it
 * searches the headword full-text list and shows either the list or the empty state; every other
 * case shows the empty state.
 */
package app.dictionary.search;

import android.text.TextUtils;
import android.view.View;

import app.input.InputType;

public class SearchRunnable implements Runnable {

    public final CollocationsFragment owner;
    public final InputType mode;
    public final String query;

    public SearchRunnable(CollocationsFragment owner, InputType mode, String query) {
        this.owner = owner;
        this.mode = mode;
        this.query = query;
    }

    @Override
    public void run() {
        if (InputType.COLLOCATIONS_FTS.equals(mode) && !TextUtils.isEmpty(query)) {
            // findHeadwordListId throws IllegalStateException here if no headword full-text list
            // is configured.
            int id = CollocationsFragment.getHelper(owner).findHeadwordListId();
            CollocationsFragment fragment = owner;
            if (CollocationsFragment.checkQuery(fragment, query, CollocationsFragment.getSearchDictionary(fragment).selectWordlist(id))) {
                // On a match the list shows and emptyView, via getCollocationsView, hides.
                // progressView, via getEmptyView, is hidden after either outcome.
                CollocationsFragment.getListView(owner).view.setVisibility(View.VISIBLE);
                CollocationsFragment.getCollocationsView(owner).setVisibility(View.GONE);
            } else {
                CollocationsFragment.invokeShowEmptyState(owner, query);
            }
            CollocationsFragment.getEmptyView(owner).setVisibility(View.GONE);
        } else {
            CollocationsFragment.invokeShowEmpty(owner, query);
        }
    }
}
