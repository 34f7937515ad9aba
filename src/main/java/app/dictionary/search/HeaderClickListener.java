package app.dictionary.search;

import android.view.View;

/**
 * The header leaves the suggestions and searches the box's text again, as the back key does.
 */
public class HeaderClickListener implements View.OnClickListener {
    public final SearchFragment fragment;

    public HeaderClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Results are shown first, then the box's text is searched, in this order.
        SearchFragment.showResultsOf(fragment);
        SearchFragment.searchFromInputOf(fragment);
    }
}
