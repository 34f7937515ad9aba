/*
 * Stand-in for the news-feed SDK, which can't be had here: makes the notification
 * channel news is posted on (app/purchase/NewsChannelFactory implements it).
 */
package sdk.news;

import android.app.NotificationChannel;

public interface ChannelFactory {

    NotificationChannel createChannel(NotificationCenter.NotificationType type);
}
