/*
 * Account-based license provider: a product counts as owned while a preference entry under its key
 * exists, and LicenseState is updated whenever that entry is written or removed. A login run
 * starts with markRunning, called when the login dialog is created or when refreshSerials launches
 * a background LoginTask. It ends with finish, called by the result callbacks. Both set the
 * syncing flag under the same lock, and refreshSerials starts nothing while the flag is set, so
 * runs do not overlap.
 */
package app.ivs.login;

import android.app.Dialog;
import android.content.Context;

import app.analytics.AnalyticsCategory;
import app.analytics.AnalyticsEvent;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.purchase.util.AppUtils;
import app.ivs.login.dialog.LoginDialog;
import app.purchase.LicenseState;
import app.purchase.PurchaseRestorer;
import app.purchase.license.LicenseProvider;
import app.util.StringUtil;

import com.torvibex.ActionBarActivity;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.LaunchApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LoginProvider extends LicenseProvider {
    /**
     * True from markRunning until finish; while true, refreshSerials starts no new task.
     */
    public final AtomicBoolean syncing = new AtomicBoolean(false);

    public final Lock lock = new ReentrantLock();

    /**
     * The most recently created login dialog, returned by getDialog; it stays null until
     * createLoginDialog runs.
     */
    public LoginDialog dialog = null;

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public Map<Product2, Object> getActivatedSerials(Context context) {
        // Login licenses carry no serial, so each owned product maps to null; with no owned
        // products the map is empty.
        final Map<Product2, Object> map = new HashMap<Product2, Object>();
        final List<Product2> mine = getOwnedProducts();

        if (!mine.isEmpty()) {
            for (final Product2 product : mine) {
                map.put(product, null);
            }
        }

        return map;
    }

    @Override
    public boolean isLoggedIn(Context context) {
        // Login state is read from the preference key of the first standard product only, whatever
        // product is current.
        return preferences.contains(getPrefKey((Product2) ProductCatalog.getInstance().getStandardProducts().get(0)));
    }

    @Override
    public Dialog createLoginDialog(ActionBarActivity activity) {
        // The flag is set before the dialog exists, so background refreshes wait until
        // LoginCallback calls finish.
        markRunning();
        dialog = new LoginDialog(activity, new LoginCallback(this, activity));

        return dialog;
    }

    public final void markRunning() {
        lock.lock();
        try {
            syncing.set(true);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void refreshSerials(Context context, boolean manual) {
        // A manual call skips only the shouldRefresh test; a run in progress, a running purchase
        // restore or disabled sync still block it.
        if (!syncing.get() &&
            !PurchaseRestorer.getInstance().isRunning() &&
            AppUtils.isSyncEnabled(context) &&
            (manual || shouldRefresh())
        ) {
            // The flag is set before the task is queued, so a second call made before the task
            // runs is refused.
            markRunning();
            Utils.executeParallel(
                new LoginTask(
                    new RefreshCallback(this)
                ),
                new Void[0]
            );
        }
    }

    @Override
    public void saveActivation(Product2 product, Object key) {
        // The stored value is the product id; isLoggedIn only checks that such an entry exists.
        preferences.edit().putString(
            getPrefKey(product),
            product.id
        ).apply();
        LicenseState.setAccountLicense(product, true);

        new AnalyticsEvent(product);
        LaunchApplication application = LaunchApplication.instance;
        AnalyticsCategory category = AnalyticsCategory.MZ;
    }

    @Override
    public void markExpired(Product2 product) {
        StringUtil.newBuilder("EXPIRED_").append(
            product.getText("_", false).replace(" ", "_")
        ).toString();
        LaunchApplication application = LaunchApplication.instance;
    }

    @Override
    public void removeActivation(Product2 product) {
        // Besides the product entry, the user_login and user_password entries are removed, the
        // same key names LoginTask uses for stored credentials.
        preferences.edit()
            .remove(getPrefKey(product))
            .remove("user_login")
            .remove("user_password")
            .apply();
        LicenseState.setAccountLicense(product, false);
    }

    /**
     * Uses the manager's lock so clearing the flag cannot interleave with markRunning;
     * markRefreshed is called before the flag drops.
     */
    public static void finish(LoginProvider manager) {
        manager.lock.lock();
        try {
            manager.markRefreshed();
            manager.syncing.set(false);
        } finally {
            manager.lock.unlock();
        }
    }

    public static LoginDialog getDialog(LoginProvider manager) {
        return manager.dialog;
    }
}
