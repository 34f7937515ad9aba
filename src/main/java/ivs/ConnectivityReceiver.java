package ivs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.purchase.util.AppUtils;

/**
 * Runs a waiting request once the device is online again, then stops listening.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public final Application app;
    public final Runnable runnable;

    public ConnectivityReceiver(Application app, Runnable runnable) {
        this.app = app;
        this.runnable = runnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isOnline()) {
            app.unregisterReceiver(this);
            runnable.run();
        }
    }
}
