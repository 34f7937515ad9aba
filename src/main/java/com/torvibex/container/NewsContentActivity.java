/*
 * Shows one news item full-screen. It hosts a single NewsContentFragment in the settings layout's
 * container and hands it the item from the intent extra.
 */
package com.torvibex.container;

import android.os.Bundle;

import com.oup.elt.collocations.R;
import com.torvibex.ChildDrawerActivity;

import sdk.news.model.NewsItem;

/**
 * One news item (extra "news_item_to_show"), where the news screen has no pane for it.
 */
public class NewsContentActivity extends ChildDrawerActivity {
    public static final String EXTRA_ITEM = "news_item_to_show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setTitle(R.string.news_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NewsContentFragment fragment;
        // On a first start the fragment is added with commitNow, so it exists for show below;
        // after recreation the fragment manager has restored it.
        if (savedInstanceState == null) {
            fragment = new NewsContentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.settings_container, fragment).commitNow();
        } else {
            fragment = (NewsContentFragment) getSupportFragmentManager().findFragmentById(R.id.settings_container);
        }
        // The item is handed over after every recreation as well, since the fragment keeps it only
        // in a field.
        fragment.show((NewsItem) getIntent().getSerializableExtra(EXTRA_ITEM));
    }
}
