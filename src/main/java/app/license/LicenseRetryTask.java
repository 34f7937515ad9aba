/*
 * Waits the delay of its DelayedLicenseCallback off the main thread, then reports code 561 on the
 * main thread; with the 3000 ms delay, the not-purchased result arrives about three seconds later.
 */
package app.license;

import android.os.AsyncTask;

public class LicenseRetryTask extends AsyncTask<Void, Void, Void> {

    public final c.c.a.b.a.f_2 callback;
    public final LicenseManager.DelayedLicenseCallback delay;

    public LicenseRetryTask(LicenseManager.DelayedLicenseCallback delay, c.c.a.b.a.f_2 callback) {
        this.callback = callback;
        this.delay = delay;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            // An interrupt only shortens the wait; the result is still reported.
            Thread.sleep(delay.delay);
        } catch( Exception e ) {
            // ignored
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        callback.c(561);
    }
}
