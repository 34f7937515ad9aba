/*
 * Creates the notification channel that news notifications are posted on.
 */
package app.purchase;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;

import sdk.news.ChannelFactory;
import sdk.news.NotificationCenter;

public class NewsChannelFactory implements ChannelFactory {

    public final NewsNotificationConfig provider;

    public NewsChannelFactory(NewsNotificationConfig provider) {
        this.provider = provider;
    }

    @Override
    public NotificationChannel createChannel(NotificationCenter.NotificationType type) {
        // The notification type is ignored. Every call builds a new channel with the id
        // "chanel_news", a title from the news_title resource, and default importance.
        return new NotificationChannel(
            "chanel_news",
            ResourceUtils.getString(R.string.news_title),
            NotificationManager.IMPORTANCE_DEFAULT
        );
    }
}
