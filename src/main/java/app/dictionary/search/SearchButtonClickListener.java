/*
 * A click hands the fragment to SearchFragment.searchFromInputOf, which runs the search of the
 * fragment's input.
 */
package app.dictionary.search;

import android.view.View;

/**
 * The search button searches the box's text now.
 */
public class SearchButtonClickListener implements View.OnClickListener {
    public final SearchFragment fragment;

    public SearchButtonClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SearchFragment.searchFromInputOf(fragment);
    }
}
