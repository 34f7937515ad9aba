package com.torvibex.container;

import android.os.Bundle;
import android.view.ViewGroup;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;

/**
 * Hosts My View. Extra "w": the width of the settings content, which this screen keeps.
 */
public class SettingsMyViewActivity extends ChildDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setTitle(R.string.settings_my_view_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int width = getIntent().getIntExtra("w", 0);
        if (width > 0) {
            ViewGroup.LayoutParams params = findViewById(R.id.settings_container).getLayoutParams();
            params.width = width;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_container, new SettingsMyViewFragment())
                    .commitNow();
        }
    }
}
