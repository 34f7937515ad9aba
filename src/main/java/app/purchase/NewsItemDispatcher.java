package app.purchase;

import com.torvibex.container.NewsFragment;

import sdk.news.model.NewsItem;

// Passes the selected news item to the fragment's item listener
public class NewsItemDispatcher implements Runnable {
    public final NewsFragment fragment;
    public final NewsItem item;

    public NewsItemDispatcher(NewsFragment fragment, NewsItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        NewsFragment.getItemListener(fragment).showItem(item);
    }
}
