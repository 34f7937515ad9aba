package com.torvibex.dictionary;

import android.os.Bundle;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

/**
 * The phone's article screen: the article of the item in its extras (Utils.createItemArguments),
 * in a swipe fragment. Back returns through the articles its links opened, then closes.
 */
public class TranslationActivity extends ActionBarActivity {
    public TranslationFragment translationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_activity);
        // A fragment restored after recreation is reused, and its arguments are not replaced by
        // the intent's.
        translationFragment = (TranslationFragment) getSupportFragmentManager().findFragmentById(R.id.translation_fragment);
        if (translationFragment == null) {
            translationFragment = createFragment();
            // An intent without extras still gets an empty bundle as arguments.
            translationFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.translation_fragment, translationFragment).commitNow();
        }
    }

    /** The fragment this screen shows the article in. */
    public TranslationFragment createFragment() {
        return new TranslationSwipeFragment();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the articles the links opened. The screen closes only when
        // there is none left.
        if (translationFragment == null || !translationFragment.goBack()) {
            super.onBackPressed();
        }
    }
}
