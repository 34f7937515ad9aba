/*
 * Reruns the full-text search with the current input text when a tap lands on the input and the
 * list's adapter is not a full-text result list. It returns false, so the EditText still handles
 * the touch itself.
 */
package app.dictionary.search;

import android.view.MotionEvent;
import android.view.View;

import app.dictionary.core.list.WordListAdapter;

public class FullTextTouchListener implements View.OnTouchListener {
    public final FullTextSearchFragment fragment;

    public FullTextTouchListener(FullTextSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WordListAdapter adapter = FullTextSearchFragment.getWordList(fragment).getWordListAdapter();
        // Tapping the input repeats the search unless the list is in full-text mode
        if (adapter != null && adapter.type != WordListAdapter.Type.FTS) {
            FullTextSearchFragment.searchFor(fragment, FullTextSearchFragment.getSearchInput(fragment).getText());
        }
        return false;
    }
}
