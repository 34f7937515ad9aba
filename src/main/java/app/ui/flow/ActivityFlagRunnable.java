/*
 * Deferred task that runs LicenseManager.checkLicense for the stored activity, passing the
 * finishAfter flag chosen at construction.
 */
package app.ui.flow;

import com.torvibex.ActionBarActivity;

import app.license.LicenseManager;

public class ActivityFlagRunnable implements Runnable {

    public final ActionBarActivity activity;
    public final boolean finishAfter;

    public ActivityFlagRunnable(ActionBarActivity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void run() {
        LicenseManager.checkLicense(activity, finishAfter);
    }
}
