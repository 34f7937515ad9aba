/*
 * Builds a license callback through createChecker off the main thread. Then, on the main thread,
 * it starts that callback against a new LicenseManager and adds it, weakly held, to the pending
 * list that checkLicense checks and drains.
 */
package app.license;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public final class LicenseFetchTask extends AsyncTask<Void, Void, LicenseManager.LicenseCallback> {

    public final Context context;
    public final String packageName;

    public LicenseFetchTask(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public LicenseManager.LicenseCallback doInBackground(Void... unused) {
        return LicenseManager.createChecker(context.getApplicationContext(), packageName);
    }

    @Override
    public void onPostExecute(LicenseManager.LicenseCallback callback) {
        super.onPostExecute(callback);
        if( callback != null ) {
            callback.a(new LicenseManager());
            LicenseManager.pendingCallbacks.add(new WeakReference<>(callback));
        }
    }
}
