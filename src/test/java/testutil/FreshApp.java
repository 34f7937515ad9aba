package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.CatalogFilter;
import app.catalog.LanguagePrefs;
import app.catalog.ProductCatalog;
import app.license.LicenseManager;
import app.purchase.FileChecks;
import app.purchase.PurchaseFlow;

import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Robolectric keeps the app's static state from test to test in one JVM; a new process would not.
 * Each test that starts the app as a person would begins with this fresh state: policy accepted.
 */
public final class FreshApp {
    private FreshApp() {
    }

    public static void start() throws Exception {
        for (String field : new String[]{"controller", "currentProduct"}) {
            set(LaunchApplication.class, field, null);
        }
        set(PurchaseFlow.class, "instance", null);
        set(LocalBroadcastManager.class, "mInstance", null);
        ProductCatalog.instance = null;
        CatalogFilter.instance = null;
        LanguagePrefs.instance = null;
        FileChecks.cachedState = null;
        ActionBarActivity.starting = true;
        LicenseManager.notPurchased = false;
        LicenseManager.pendingCallbacks.clear();
        LaunchApplication.instance.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)
                .edit().putBoolean("accepted", true).apply();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until done holds, for up to 10 s of real time (background work runs meanwhile). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
