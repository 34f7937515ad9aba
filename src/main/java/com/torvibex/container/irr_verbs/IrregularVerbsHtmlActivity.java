package com.torvibex.container.irr_verbs;

import com.torvibex.ActionBarActivity;

/**
 * The irregular verbs page. Its screen comes with the information pages (Part 9); the article
 * links name it because its links are always English.
 */
public class IrregularVerbsHtmlActivity extends ActionBarActivity {
}
