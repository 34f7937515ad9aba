/*
 * Stand-in for the news-feed SDK, which can't be had here: one news item, passed
 * between the news screens as an intent extra (news_item_to_show).
 */
package sdk.news.model;

import java.io.Serializable;

public class NewsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String id;
    public final String title;
    public final String text;

    public NewsItem(String id, String title, String text) {
        this.id = id;
        this.title = title;
        this.text = text;
    }
}
