package com.torvibex;

import android.view.MenuItem;

/**
 * A screen opened from a top-level one: its action bar shows a back arrow instead of the drawer,
 * and the arrow closes the screen.
 */
public class ChildDrawerActivity extends ActionBarActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
