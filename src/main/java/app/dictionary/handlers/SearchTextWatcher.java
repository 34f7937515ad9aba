/*
 * Reacts after each change of the search text; only afterTextChanged does work. Test-mode input is
 * consumed first. Otherwise an exact dictionary match reports the current wordlist index as a
 * translation key, the word lookup runs, and the clear button is refreshed, followed by the
 * word-of-day view on phones with that feature enabled.
 */
package app.dictionary.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrivo.core.Dictionary;

import app.dictionary.ui.AppSettings;
import app.purchase.DialogUtils;

public class SearchTextWatcher implements TextWatcher {

    public final DictionaryWordsFragment fragment;

    public SearchTextWatcher(final DictionaryWordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        final String term = s.toString();
        if (DictionaryWordsFragment.handleTestMode(fragment, term)) {
            return;
        }

        final Dictionary dictionary = fragment.getDictionary();
        // The match uses the trimmed text, so "  cat " is checked as "cat" and whitespace-only
        // text is skipped, while the lookup below still gets the untrimmed term.
        if (term.trim().length() > 0 && dictionary.hasWord(term.trim())) {
            DictionaryWordsFragment.handleTranslationKey(fragment, dictionary.getCurrentWordlistIndex());
        }
        // The tag under key Integer.MAX_VALUE - 1 works as a one-shot flag: any non-null value
        // makes this lookup an update and is cleared, so the next edit is a plain lookup.
        final Object object = fragment.searchInput.getTag(Integer.MAX_VALUE - 1);

        final boolean update = object != null;
        if (update) {
            fragment.searchInput.setTag(Integer.MAX_VALUE - 1, null);
        }

        fragment.lookupWordItem((CharSequence) term, update);
        fragment.updateClearButton(term);
        if (AppSettings.getInstance().isWordOfDayEnabled() && !DialogUtils.tabletMode) {
            DictionaryWordsFragment.updateWordOfDay(fragment);
        }
    }
}
