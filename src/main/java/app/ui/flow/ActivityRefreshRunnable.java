/*
 * Deferred task that calls refresh on the stored activity when it runs.
 */
package app.ui.flow;

import com.torvibex.ActionBarActivity;

public class ActivityRefreshRunnable implements Runnable {

    public final ActionBarActivity activity;

    public ActivityRefreshRunnable(ActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refresh();
    }
}
