/*
 * Shows a chosen news item either inside the news activity or in a separate screen.
 */
package app.purchase;

import android.content.Intent;

import com.torvibex.container.NewsActivity;
import com.torvibex.container.NewsContentActivity;
import com.torvibex.container.NewsFragment;

import sdk.news.model.NewsItem;

public class NewsItemRouter implements NewsFragment.ItemListener {

    public final NewsActivity activity;

    public NewsItemRouter(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showItem(NewsItem item) {

        // If the activity already holds a content fragment, the item is shown in place. Otherwise
        // NewsContentActivity is started with the item under "news_item_to_show", which requires
        // NewsItem to be storable as an intent extra.
        if (NewsActivity.getContentFragment(this.activity) != null) {
            NewsActivity.getContentFragment(this.activity).show(item);
        } else {
            Intent intent = new Intent(this.activity, NewsContentActivity.class)
                .putExtra("news_item_to_show", item);
            this.activity.startActivity(intent);
        }
    }
}
