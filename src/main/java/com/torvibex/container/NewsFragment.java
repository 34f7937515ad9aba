/*
 * Lists the feed's news items by title, newest first. A tap posts a NewsItemDispatcher for the
 * picked item to the list's queue. Pulling down asks NotificationCenter to refresh, then posts a
 * reload and a refresh stopper in that order. The hosting screen sets the item listener, and it is
 * read back through the static accessor.
 */
package com.torvibex.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.purchase.NewsFragmentLoader;
import app.purchase.NewsItemDispatcher;
import app.purchase.NewsRefreshStopper;

import com.oup.elt.collocations.R;

import sdk.news.NotificationCenter;
import sdk.news.model.NewsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list of the news the feed holds, newest first; pulling it down asks the feed for news.
 */
public class NewsFragment extends Fragment {
    /** Shows a news item the user picked. */
    public interface ItemListener {
        void showItem(NewsItem item);
    }

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ItemListener itemListener;

    /**
     * Rebuilds the adapter from the feed; only valid after onViewCreated, since showItems uses
     * listView.
     */
    public static void reload(NewsFragment fragment) {
        fragment.showItems();
    }

    public static ItemListener getItemListener(NewsFragment fragment) {
        return fragment.itemListener;
    }

    public static SwipeRefreshLayout getRefreshLayout(NewsFragment fragment) {
        return fragment.refreshLayout;
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.news_list);
        listView.setEmptyView(view.findViewById(R.id.news_empty));
        // The pick is posted rather than handled inline, so it runs after the current click event
        // has been handled.
        listView.setOnItemClickListener((parent, row, position, id) ->
                listView.post(new NewsItemDispatcher(this, (NewsItem) parent.getItemAtPosition(position))));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.news_refresh);
        // Both runnables go onto the list's message queue in order, so the reload always runs
        // before the stopper.
        refreshLayout.setOnRefreshListener(() -> {
            NotificationCenter.getInstance().refresh(getActivity());
            listView.post(new NewsFragmentLoader(this));
            listView.post(new NewsRefreshStopper(this));
        });
        showItems();
    }

    private void showItems() {
        // A copy is reversed, so NotificationCenter's own list keeps its order; feed items A, B, C
        // show as rows C, B, A.
        List<NewsItem> items = new ArrayList<>(NotificationCenter.getInstance().getItems());
        Collections.reverse(items);
        listView.setAdapter(new ArrayAdapter<NewsItem>(getActivity(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter alone would show each item's toString; the row text is replaced by
                // the item's title.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).title);
                return row;
            }
        });
    }
}
