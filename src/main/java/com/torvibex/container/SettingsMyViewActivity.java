package com.torvibex.container;

import android.os.Bundle;
import android.view.MenuItem;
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
