package com.torvibex.dictionary;

import android.os.Bundle;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;

/**
 * The hide-blocks settings: the sample article to strike sections in, and below it the preview.
 */
public class SettingsHideBlocksActivity extends ChildDrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_hide_blocks_activity);
        setTitle(R.string.settings_hide_blocks_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            // The preview comes first, so that the sample finds it when it loads.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.hide_blocks_preview, new SettingsHideBlocksPreviewFragment())
                    .add(R.id.hide_blocks_control, new SettingsHideBlocksControlFragment())
                    .commitNow();
        }
    }
}
