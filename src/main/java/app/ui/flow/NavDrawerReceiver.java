/*
 * Broadcast receiver that forwards every broadcast to MainNavDrawerActivity.onUpdateReceived for
 * the stored activity; neither the context nor the intent is passed on.
 */
package app.ui.flow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvibex.MainNavDrawerActivity;

public class NavDrawerReceiver extends BroadcastReceiver {

    public final MainNavDrawerActivity activity;

    public NavDrawerReceiver(MainNavDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainNavDrawerActivity.onUpdateReceived(activity);
    }
}
