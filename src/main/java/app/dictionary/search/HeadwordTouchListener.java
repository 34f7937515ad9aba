/*
 * Reruns the headword search with the current input text when a tap lands on the input, but only
 * while the list shows the plain dictionary adapter. Returning false lets the EditText handle the
 * touch as usual.
 */
package app.dictionary.search;

import android.view.MotionEvent;
import android.view.View;

import app.dictionary.core.list.WordListAdapter;

public class HeadwordTouchListener implements View.OnTouchListener {
    public final HeadwordSearchFragment fragment;

    public HeadwordTouchListener(HeadwordSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WordListAdapter adapter = HeadwordSearchFragment.getWordList(fragment).getWordListAdapter();
        // Tapping the input repeats the search while the list shows the plain dictionary
        if (adapter != null && adapter.type == WordListAdapter.Type.SIMPLE_DICT) {
            HeadwordSearchFragment.searchFor(fragment, HeadwordSearchFragment.getSearchInput(fragment).getText());
        }
        return false;
    }
}
