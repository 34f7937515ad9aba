package app.purchase.license;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import app.billing.BillingModels;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.ui.AppSettings;
import app.purchase.LicenseState;
import app.purchase.ListType;

import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Licences that come with a user account. The base has no account: it registers nothing, knows no
 * activations and offers no sign-in. The settings profile's createHelper() chooses the provider of
 * this edition. A product is licensed through the account only by an activation the account's
 * server reported, kept here and in LicenseState.
 */
public class LicenseProvider {
    /**
     * Built when the class loads, from the settings profile, so AppSettings must be ready before
     * LicenseProvider is first used.
     */
    public static LicenseProvider instance = AppSettings.getInstance().createHelper();

    /** How long the account's activations are trusted before they are asked for again. */
    static final long REFRESH_INTERVAL = 24L * 60 * 60 * 1000;
    /**
     * Kept in the same preferences as the activations; activation keys all start with activation_,
     * so they never clash with it.
     */
    static final String LAST_REFRESH_KEY = "last_refresh";

    /**
     * The activations the account reported, by getPrefKey(product), kept beside the sign-in the
     * user entered (LoginTask's), so that a sign-out drops both with one editor.
     */
    public final SharedPreferences preferences =
            ListType.getPreferences(LaunchApplication.instance, ListType.BuyState, false);

    /** Registers a purchase with the account. */
    public void activatePurchase(Application app, Product2 product, BillingModels.InAppItem item) {
    }

    /** Registers the stored purchases with the account. */
    public void activateStoredPurchases(Application app) {
    }

    /** Sends what waits to be sent to the account since the last start. */
    public void syncOnStart(Application app) {
    }

    /** Whether the app must have an account to be used. */
    public boolean isRequired() {
        return false;
    }

    /** Whether someone is signed in, whose account may hold activations. */
    public boolean needsActivation(Context context) {
        return false;
    }

    public boolean isLoggedIn(Context context) {
        return false;
    }

    /** The account's activations by product, from its server; null when it can't be asked. */
    public Map<Product2, Object> getActivatedSerials(Context context) {
        // Null rather than empty, so that updateActivations changes nothing instead of dropping
        // every stored activation.
        return null;
    }

    /** Asks the account's server for its activations again, when due or when forced. */
    public void refreshSerials(Context context, boolean forceRefresh) {
    }

    /** Stops asking the account's server. */
    public void cancelLoader() {
    }

    /** The account's sign-in dialog; none without an account. */
    public Dialog createLoginDialog(ActionBarActivity activity) {
        return null;
    }

    /** A dialog to choose products to activate with the account; none without an account. */
    public Dialog createActivationDialog(ActionBarActivity activity, List<Product2> activatable) {
        return null;
    }

    /** "Available until" the date, for a product of the account; nothing without an account. */
    public CharSequence formatAvailableUntil(Long availableUntil) {
        return null;
    }

    /** Tells the user that the account's licence of the product ended. */
    public void markExpired(Product2 product) {
    }

    public String getPrefKey(Product2 product) {
        // A product with id abc is stored under activation_abc.
        return "activation_" + product.id;
    }

    /** Keeps an activation the account's server reported, which licenses the product. */
    public void saveActivation(Product2 product, Object serial) {
        // The value saved is the product id, not the serial; only whether the key exists is ever
        // read.
        preferences.edit().putString(getPrefKey(product), product.id).apply();
        // Keeps LicenseState in step with the stored key.
        LicenseState.setAccountLicense(product, true);
    }

    /** Drops the product's activation and the licence it gave. */
    public void removeActivation(Product2 product) {
        preferences.edit().remove(getPrefKey(product)).apply();
        LicenseState.setAccountLicense(product, false);
    }

    /** The products the account has activated. */
    public List<Product2> getOwnedProducts() {
        List<Product2> products = new ArrayList<>();
        // Only standard products are looked at; activations stored for any other product are not
        // returned.
        for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
            if (preferences.contains(getPrefKey(product))) {
                products.add(product);
            }
        }
        return products;
    }

    /** The account's activations were just read from its server. */
    public void markRefreshed() {
        // Wall-clock time, so moving the device clock moves the next refresh.
        preferences.edit().putLong(LAST_REFRESH_KEY, System.currentTimeMillis()).apply();
    }

    /** Whether the activations are old enough to be asked for again. */
    public boolean shouldRefresh() {
        // A missing time reads as 0, so the first check always refreshes. REFRESH_INTERVAL is
        // 86,400,000 ms. A clock set back before the stored time gives a negative difference and
        // no refresh until it catches up.
        return System.currentTimeMillis() - preferences.getLong(LAST_REFRESH_KEY, 0L) >= REFRESH_INTERVAL;
    }

    /**
     * Brings the stored activations in line with what the account's server reported (product to
     * activation): every product it licenses is kept and added to products, every stored one it no
     * longer licenses is dropped and added to removed, and with notifyExpired the user is told of
     * it. Nothing changes when the server could not be asked (null). True when the account licenses
     * anything or took a licence back.
     */
    public boolean updateActivations(Map<Product2, Object> serials, List<Product2> products,
                                     boolean notifyExpired, LinkedList<Product2> removed) {
        // The server could not be asked: the stored activations stay as they are.
        if (serials == null) {
            return false;
        }
        boolean changed = false;
        // Only standard products are reconciled; any other products in serials are ignored.
        for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
            Object serial = serials.get(product);
            // Every product the server lists is saved again, even when it was already stored, so
            // changed is true whenever the account licenses anything.
            if (serial != null) {
                saveActivation(product, serial);
                // Appended to the caller's list, which is not cleared first; the same holds for
                // removed.
                products.add(product);
                changed = true;
            } else if (preferences.contains(getPrefKey(product))) {
                // Stored but no longer listed by the server: the licence is taken back.
                removeActivation(product);
                if (notifyExpired) {
                    markExpired(product);
                }
                removed.add(product);
                changed = true;
            }
        }
        return changed;
    }
}
