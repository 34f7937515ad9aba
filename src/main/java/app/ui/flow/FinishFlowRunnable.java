/*
 * Deferred task that, when run, registers the stored activity as LicenseManager's current
 * activity.
 */
package app.ui.flow;

import com.torvibex.ActionBarActivity;

import app.license.LicenseManager;

public class FinishFlowRunnable implements Runnable {

    public final ActionBarActivity activity;

    public FinishFlowRunnable(ActionBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LicenseManager.setCurrentActivity(this.activity);
    }
}
