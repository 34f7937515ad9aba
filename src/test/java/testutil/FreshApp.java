package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.CatalogFilter;
import app.common.tasks.ContentController;
import app.catalog.Component;
import app.catalog.LanguagePrefs;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.AudioPlayer;
import app.dictionary.core.WordSearchController;
import app.license.LicenseManager;
import app.purchase.DialogUtils;
import app.purchase.FileChecks;
import app.purchase.LicenseState;
import app.purchase.PurchaseFlow;
import app.ui.flow.DictionaryLaunchInfo;
import app.vending.billing.BillingService;

import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.TranslationFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/**
 * Robolectric keeps the app's static state from test to test in one JVM; a new process would not.
 * Each test that starts the app as a person would begins with this fresh state: policy accepted.
 */
public final class FreshApp {
    private FreshApp() {
    }

    /**
     * Call before the test starts the app, so no static state left by an earlier test is seen.
     */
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
        DialogUtils.settingsListeners.clear();
        // apply() writes to disk later, but reads through getSharedPreferences see the value at
        // once.
        LaunchApplication.instance.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)
                .edit().putBoolean("accepted", true).apply();
    }

    /**
     * Static fields only: with a null target, Field.set throws NullPointerException for an
     * instance field.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Opens the catalog's product's dictionary in a new controller (no sound playing, the stored
     * files looked for again), as the app does once a product is chosen; returns the controller.
     */
    public static WordSearchController openSample() throws Exception {
        set(LaunchApplication.class, "controller", null);
        AudioPlayer.instance = null;
        FileChecks.cachedState = null;
        // Throws IndexOutOfBoundsException if the catalog has no standard product.
        Product2 product = ProductCatalog.getInstance().getStandardProducts().get(0);
        LaunchApplication.instance.openDictionary(product, DictionaryLaunchInfo.forProduct(product), false);
        return LaunchApplication.getCurrentController();
    }

    /**
     * Buys the product (billing answers paid only for this call) and puts the full base in place as
     * its download does; the dictionary opens it the next time it is opened.
     */
    public static void buyFullBase(Product2 product) throws Exception {
        BillingService.Stub.Proxy.setOwned(product.id, "{\"productId\":\"" + product.id + "\",\"purchaseState\":0}");
        LicenseState.checkProduct(Robolectric.buildActivity(Activity.class).create().get(), product);
        Component full = product.findDictionary(false);
        FileChecks.cachedState = null;
        FileChecks.FileEntry place = FileChecks.getLocations(full.productId).get(0);
        // Files.copy makes no parent folders; without mkdirs it throws NoSuchFileException.
        place.directory.mkdirs();
        // Relative to the JVM's working directory, so tests must run from the folder that holds
        // stubs/.
        Files.copy(Paths.get("stubs/server/files/sample_dict.sdc"), PurchaseFlow.getBaseFile(full, place).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        PurchaseFlow.invalidate();
    }

    /** Runs the main looper until done holds, for up to 10 s of real time (background work runs meanwhile). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Real time, not the looper's clock: idle() runs due main-looper tasks without advancing
        // time, while background threads need wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Gives background threads time between looper runs.
            Thread.sleep(10);
        }
    }

    /** The HTML the article's WebView was last given; null before any. */
    public static String html(TranslationFragment fragment) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(fragment.getArticleController().webView).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** Waits until the WebView is given the article of headword, then lets the page finish loading. */
    public static void waitForArticle(TranslationFragment fragment, String headword) throws Exception {
        waitFor(() -> {
            String html = html(fragment);
            // Matched literally against the markup, so a headword whose characters the article
            // escapes would never match.
            return html != null && html.contains("<span class=\"S0\">" + headword + "</span>");
        });
        WebView view = fragment.getArticleController().webView;
        // Robolectric's WebView loads nothing, so page completion is signalled by hand; this fails
        // with NullPointerException if no WebViewClient was set.
        shadowOf(view).getWebViewClient().onPageFinished(view, ContentController.BASE_URL);
        // Runs what onPageFinished posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
