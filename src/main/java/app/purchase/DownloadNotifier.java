/*
 * Supplies what the download engine asks for when it posts a download notification: the channel, a
 * tap intent that relaunches the app with the download's product, component and status, a large
 * icon built once and cached, and a status-bar icon picked from the download status. Every lookup
 * goes through the application context held in the config.
 */
package app.purchase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.oup.elt.collocations.R;

import app.catalog.Component;
import app.catalog.Product2;
import lib.download.engine.core.DownloadEvent;
import lib.download.engine.core.DownloadInfo;
import lib.download.engine.core.NotificationHandler;
import app.purchase.util.ResourceUtils;

public class DownloadNotifier implements NotificationHandler {

    /**
     * Stored image.
     */
    public Bitmap icon;

    /**
     * Application configuration.
     */
    public final PurchaseFlow.Config config;

    /**
     * Constructor.
     *
     * @param config Application configuration.
     */
    public DownloadNotifier(PurchaseFlow.Config config) {
        this.config = config;
    }

    @Override
    public NotificationChannel createChannel() {
        return new NotificationChannel(getChannelId(),
                ResourceUtils.getString(R.string.download), NotificationManager.IMPORTANCE_DEFAULT);
    }

    @Override
    public PendingIntent createContentIntent(DownloadInfo info, DownloadEvent.Type status) {
        Component base = (Component) info.request.extras.get("base");
        // NEW_TASK together with CLEAR_TASK clears any existing task before the launch activity
        // starts, and the extras tell it which product and component the notification belongs to;
        // the request extras must hold a Product2 under "product" and a Component under "base".
        Intent intent = config.context.getPackageManager()
                        .getLaunchIntentForPackage(config.context.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("base_from_notification", true)
                        .putExtra("base_product", ((Product2) info.request.extras.get("product")).id)
                        .putExtra("base", base)
                        .putExtra("info_status", info.status);
        // The download id's hash is the request code, so distinct downloads normally get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
        // latest status.
        PendingIntent contentIntent
                = PendingIntent.getActivity(config.context, info.id.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    @Override
    public Bitmap getIcon(DownloadInfo info) {
        if (icon != null) {
            return icon;
        }
        DisplayMetrics dm = config.context.getResources().getDisplayMetrics();
        Bitmap bitmap = BitmapFactory.decodeResource(config.context.getResources(),
                R.drawable.icon);
        // 48 dp converted to pixels: at density 2.0 this is 96, so the icon is scaled to 96 by 96.
        int dimension = (int) (48.0f * dm.density);
        icon = Bitmap.createScaledBitmap(bitmap, dimension, dimension, true);
        return icon;
    }

    @Override
    public int getSmallIcon(DownloadInfo info) {
        // Ordinals 0 and 1 give the download icon, 4 the success icon and any other the warning
        // icon; this follows the declared order of the status enum, so reordering that enum
        // changes the icons.
        int ordinal = info.status.ordinal();
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal != 4) {
                return android.R.drawable.stat_sys_warning;
            }
            return R.drawable.ic_status_bar_succes;
        }
        return android.R.drawable.stat_sys_download;
    }

    @Override
    public String getChannelId() {
        // createChannel takes its id from here, so the channel and the notifications always share
        // this constant.
        return "channel_download";
    }
}
