package com.torvibex.dictionary;

import android.os.Bundle;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

/**
 * The word-forms screen of the item in its extras (Utils.createItemArguments): its base forms
 * and the forms of each.
 */
public class TranslationMorphoActivity extends ActionBarActivity {
    public TranslationMorphoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_activity);
        fragment = (TranslationMorphoFragment) getSupportFragmentManager().findFragmentById(R.id.translation_fragment);
        if (fragment == null) {
            fragment = new TranslationMorphoFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.translation_fragment, fragment).commitNow();
        }
    }
}
