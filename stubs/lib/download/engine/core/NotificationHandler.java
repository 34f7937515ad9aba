// Stand-in for the download library, which can't be had here: what the app supplies for the
// download notifications (the methods DownloadNotifier implements).
package lib.download.engine.core;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * Channel, icons and tap intent of the notification the Downloader shows for each download.
 */
public interface NotificationHandler {
    /**
     * Created once, on Android 8 and later.
     */
    NotificationChannel createChannel();

    PendingIntent createContentIntent(DownloadInfo info, DownloadEvent.Type status);

    Bitmap getIcon(DownloadInfo info);

    int getSmallIcon(DownloadInfo info);

    String getChannelId();
}
