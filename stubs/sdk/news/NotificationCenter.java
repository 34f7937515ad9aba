/*
 * Stand-in for the news-feed SDK, which can't be had here: the feed itself. There is no
 * news server here, so refresh fetches nothing and the feed holds no news; only a test's own call
 * to addItem puts an item in it (nothing in the app calls addItem or clear).
 */
package sdk.news;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.news.model.NewsItem;

public final class NotificationCenter {

    /** The kinds of notification the feed posts. */
    public enum NotificationType {
        NEWS
    }

    private static NotificationCenter instance;

    private final List<NewsItem> items = new ArrayList<>();

    private NotificationCenter() {
    }

    public static synchronized NotificationCenter getInstance() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    /** Asks the feed server for news; there is none here, so the feed stays as it is. */
    public void refresh(Context context) {
    }

    /** The news the feed holds, oldest first. */
    public synchronized List<NewsItem> getItems() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    /** Test hook: the feed holds item from now on. */
    public synchronized void addItem(NewsItem item) {
        if (item == null) {
            throw new NullPointerException("item");
        }
        items.add(item);
    }

    /** Test hook: the feed holds no news any more. */
    public synchronized void clear() {
        items.clear();
    }
}
