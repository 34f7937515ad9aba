/*
 * Stops the refresh spinner of the news fragment.
 */
package app.purchase;

import com.torvibex.container.NewsFragment;

public class NewsRefreshStopper implements Runnable {

    public final NewsFragment fragment;

    public NewsRefreshStopper(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The refresh layout may be null, in which case nothing happens.
        if (NewsFragment.getRefreshLayout(this.fragment) != null) {
            NewsFragment.getRefreshLayout(this.fragment).setRefreshing(false);
        }
    }
}
