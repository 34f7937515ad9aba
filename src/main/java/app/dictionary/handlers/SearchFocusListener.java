/*
 * Swaps the action bar background as the search input gains or loses focus. While focused the bar
 * uses the edit_interactive drawable; otherwise it gets a new solid ColorDrawable built from the
 * action_bar_background colour.
 */
package app.dictionary.handlers;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.oup.elt.collocations.R;

public class SearchFocusListener implements View.OnFocusChangeListener {

    public final DictionaryWordsFragment fragment;

    public SearchFocusListener(final DictionaryWordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, final boolean focus) {
        ActionBar bar = fragment.wordsActivity.getSupportActionBar();
        final Drawable drawable;
        if (focus) {
            drawable = fragment.getResources().getDrawable(R.drawable.edit_interactive);
        } else {
            drawable = new ColorDrawable(fragment.getResources().getColor(R.color.action_bar_background));
        }
        bar.setBackgroundDrawable(drawable);
    }
}
