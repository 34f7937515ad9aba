package com.torvibex.container;

import android.os.Bundle;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;

/**
 * Hosts My View. Extra "w": the width of the settings content, which this screen keeps.
 */
public class SettingsMyViewActivity extends ChildDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up like the other settings sub screens, with this screen's saved state passed on.
        SettingsActivity.showSubScreen(this, R.string.settings_my_view_title, new SettingsMyViewFragment(), savedInstanceState);
    }
}
