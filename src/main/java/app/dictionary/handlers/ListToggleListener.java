/*
 * On click, when no selection is pending, hides the word-of-day header and marks a selection
 * pending, so further clicks do nothing until that flag is reset. On tablets the header sits in
 * the current page of the translation swipe fragment and the search list is set to show on back.
 * On phones the word list in the fragment's root view is made visible instead.
 */
package app.dictionary.handlers;

import android.view.View;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.TranslationSwipeFragment;
import com.torvibex.dictionary.WordsActivity;

import app.purchase.DialogUtils;

public class ListToggleListener implements View.OnClickListener {

    public final DictionaryWordsFragment fragment;

    public ListToggleListener(final DictionaryWordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!DictionaryWordsFragment.isPendingSelection(fragment)) {
            final View visible;
            if (DialogUtils.tabletMode) {
                DictionaryWordsFragment.showSearchListOnBack(fragment);
                visible = ((TranslationSwipeFragment) ((WordsActivity) fragment.getContext()).translationFragment)
                        .getSwipeHolder().getCurrentPage().view
                        .findViewById(R.id.header_word_of_day);
            } else {
                DictionaryWordsFragment.getRootView(fragment).findViewById(R.id.list_of_words).setVisibility(View.VISIBLE);
                visible = DictionaryWordsFragment.getRootView(fragment).findViewById(R.id.word_day_lay);
            }
            visible.setVisibility(View.GONE);
            DictionaryWordsFragment.setPendingSelection(fragment, true);
        }
    }
}
