package com.torvibex.dictionary;

import com.torvibex.ActionBarActivity;

/**
 * The article screen of phones: it shows the entry handed over in its extras
 * (Utils.createItemArguments). Its screen comes with Part 7; the lists of history, favourites and
 * notes open it by this name.
 */
public class TranslationActivity extends ActionBarActivity {
}
