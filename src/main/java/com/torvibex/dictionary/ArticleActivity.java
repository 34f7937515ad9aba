package com.torvibex.dictionary;

/**
 * A single article, such as an information page: the translation screen without swiping to
 * neighbour words.
 */
public class ArticleActivity extends TranslationActivity {
    @Override
    public TranslationFragment createFragment() {
        // A plain fragment, so there is no swiping to neighbouring words.
        return new TranslationFragment();
    }
}
