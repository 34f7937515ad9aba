package com.torvibex;

/**
 * A screen opened from a top-level one: its action bar shows a back arrow instead of the drawer.
 */
public class ChildDrawerActivity extends ActionBarActivity {
}
