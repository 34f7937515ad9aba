/*
 * Displays one news item's title and text. show may be called before or after the view exists, and
 * the item is kept so the view is filled whenever it appears.
 */
package com.torvibex.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oup.elt.collocations.R;

import sdk.news.model.NewsItem;

/**
 * One news item: its title and text.
 */
public class NewsContentFragment extends Fragment {
    /**
     * The item last passed to show; null until then, and not saved across recreation.
     */
    private NewsItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_content_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A show call that came before the view existed is applied here.
        if (item != null) {
            show(item);
        }
    }

    public void show(NewsItem item) {
        this.item = item;
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.news_content_title)).setText(item.title);
            ((TextView) view.findViewById(R.id.news_content_text)).setText(item.text);
        }
    }
}
