package app.purchase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Pair;

import app.billing.BillingModels;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.purchase.util.ResourceUtils;

import org.json.JSONException;

import com.torvibex.dictionary.LaunchApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * How a product is licensed. A licence comes only from a stored record of a purchase, a serial or
 * an account; a product without one is UNKNOWN.
 */
public enum LicenseState {
    /**
     * Stored in the records by name and read back with valueOf, so renaming or removing a constant
     * makes old records unreadable.
     */
    UNKNOWN,
    IN_APP,
    MARKET,
    SERIAL,
    IVS_SERIAL,
    FULLPACK;

    /**
     * Keys are the prefix followed by the product id.
     */
    static final String RECORD_PREFIX = "license_";
    static final String PURCHASE_PREFIX = "purchase_";

    public static LicenseState typeOf(Product2 product) {
        String stored = records().getString(RECORD_PREFIX + product.id, null);
        if (stored == null) {
            return UNKNOWN;
        }
        // valueOf throws on a name that matches no constant; only names written by this class are
        // expected.
        LicenseState state = valueOf(stored);
        // a serial's licence ends with its last day
        return state == SERIAL && isSerialExpired(product) ? UNKNOWN : state;
    }

    public static LicenseInfo getLicenseInfo(Product2 product) {
        return new LicenseInfo(typeOf(product));
    }

    /** The licence with the product's discount applied, when it has one. */
    public static LicenseInfo stateOf(Product2 product) {
        return product.getLicense();
    }

    /** Records a purchase billing reported: an active one licenses the product, any other ends it. */
    public static void setLicense(Product2 product, BillingModels.InAppItem item) {
        // Only state "0" licenses. Any other value, null included, removes the record whatever its
        // kind, a serial's or an account's too.
        if ("0".equals(item.state)) {
            // The licence and the purchase go in one edit. getStoredPurchases splits the purchase
            // at its first newline, so the sku must not contain one; the data may.
            records().edit().putString(RECORD_PREFIX + product.id, IN_APP.name())
                    .putString(PURCHASE_PREFIX + product.id, item.sku + "\n" + item.data).apply();
        } else {
            records().edit().remove(RECORD_PREFIX + product.id).remove(PURCHASE_PREFIX + product.id).apply();
        }
    }

    /** Records a licence from the market outside this app: migrated from an older install, or a sibling app's. */
    public static void setLicense(Product2 product, boolean standalone) {
        // Overwrites whatever licence was recorded, a serial's included; standalone does not
        // change what is stored.
        records().edit().putString(RECORD_PREFIX + product.id, MARKET.name()).apply();
    }

    /** After a purchase: records it if billing reports the product owned. */
    public static void checkProduct(Activity activity, final Product2 product) {
        // Only items whose sku is the product id come back. Each is recorded in turn, so the last
        // item decides the licence.
        for (BillingModels.InAppItem item : new BillingModels(activity).query(new OwnedProductCallback(product)).second) {
            setLicense(product, item);
        }
    }

    /** The purchases recorded from billing, with their products. */
    public static List<Pair<Product2, BillingModels.InAppItem>> getStoredPurchases() {
        List<Pair<Product2, BillingModels.InAppItem>> purchases = new ArrayList<>();
        // Only standard products are looked at; purchases of other products are not returned.
        for (Product2 product : ProductCatalog.getInstance().getStandardProducts()) {
            String stored = records().getString(PURCHASE_PREFIX + product.id, null);
            if (stored != null) {
                int separator = stored.indexOf('\n');
                try {
                    // The InAppItem constructor may reject the stored text with a JSONException.
                    purchases.add(new Pair<>(product, new BillingModels.InAppItem(stored.substring(0, separator),
                            stored.substring(separator + 1))));
                } catch (JSONException e) {
                    // a record that can't be read is no purchase
                }
            }
        }
        return purchases;
    }

    /** Accepts the items of one product. */
    static final class OwnedProductCallback implements BillingModels.QueryCallback {
        final Product2 product;

        OwnedProductCallback(Product2 product) {
            this.product = product;
        }

        @Override
        public boolean accept(BillingModels.InAppItem item) {
            return product.id.equals(item.sku);
        }
    }

    static SharedPreferences records() {
        return ListType.getPreferences(LaunchApplication.instance, ListType.ProductState, true);
    }

    public static class LicenseInfo {
        public final LicenseState state;
        /** How many discounts the offer carries. */
        public final int count;

        public LicenseInfo(LicenseState state) {
            this.state = state;
            // No discount.
            this.count = 0;
        }

        /** The licence of a discounted offer: the original product's state. */
        public LicenseInfo(LicenseState state, LicenseState discountedState) {
            this.state = state;
            // Marks a discounted offer.
            this.count = 1;
        }

        /** The product's price; the store of this build reports none. */
        public final Pricing pricing = Pricing.NONE;

        /** What the user has of the product: its demo, or the full version. */
        public Kind kind() {
            // Every recorded kind counts as full; only UNKNOWN is the demo.
            return state == UNKNOWN ? Kind.DEMO : Kind.FULL;
        }
    }

    /** The ids of the products a serial was activated for, a string set in the records. */
    public static final String serialsKey = "serial_products";
    /** A product's serial is kept under this prefix, "_" and the product id. */
    public static final String serialKeyPrefix = "serial";
    static final String EXPIRY_SUFFIX = "_expiry";

    /**
     * Records a serial the licence server accepted for the product, with the licence's last day
     * (yyyy-MM-dd), or null when it does not end.
     */
    public static void store(Product2 product, String serial, String expiry) {
        SharedPreferences prefs = records();
        // Copied because the set from getStringSet must not be changed in place, and a new set is
        // needed for the change to be saved.
        Set<String> ids = new HashSet<>(prefs.getStringSet(serialsKey, new HashSet<String>()));
        ids.add(product.id);
        SharedPreferences.Editor editor = prefs.edit()
                .putStringSet(serialsKey, ids)
                .putString(serialKeyPrefix + "_" + product.id, serial)
                .putString(RECORD_PREFIX + product.id, SERIAL.name());
        if (expiry != null) {
            editor.putString(serialKeyPrefix + "_" + product.id + EXPIRY_SUFFIX, expiry);
        } else {
            // A serial without an end clears the date an earlier serial left, which would
            // otherwise expire it.
            editor.remove(serialKeyPrefix + "_" + product.id + EXPIRY_SUFFIX);
        }
        editor.apply();
    }

    /** True once the last day of the product's serial licence is over; a date that can't be read is over. */
    static boolean isSerialExpired(Product2 product) {
        String expiry = records().getString(serialKeyPrefix + "_" + product.id + EXPIRY_SUFFIX, null);
        if (expiry == null) {
            // No date means the serial never expires.
            return false;
        }
        Calendar end = Calendar.getInstance();
        try {
            // Read as midnight in the device's time zone; Locale.US keeps the digits readable on
            // any device locale.
            end.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expiry));
        } catch (ParseException e) {
            return true;
        }
        // Moves to the start of the next day, so the whole last day is still licensed.
        end.add(Calendar.DAY_OF_MONTH, 1);
        return System.currentTimeMillis() >= end.getTimeInMillis();
    }

    /**
     * Records what the user's account says of the product: licensed through the account, or no
     * longer. A licence of another kind (a purchase, a serial) stays as it is.
     */
    public static void setAccountLicense(Product2 product, boolean licensed) {
        String stored = records().getString(RECORD_PREFIX + product.id, null);
        // Only writes when nothing is recorded, so a purchase or serial licence is never replaced
        // by an account one.
        if (licensed && stored == null) {
            records().edit().putString(RECORD_PREFIX + product.id, IVS_SERIAL.name()).apply();
        } else if (!licensed && IVS_SERIAL.name().equals(stored)) {
            // Removes only a licence that came from the account.
            records().edit().remove(RECORD_PREFIX + product.id).apply();
        }
    }

    /** A price as the store reports it: the amount and its currency code. */
    public static class Pricing {
        /** No price reported: 0, no currency. */
        public static final Pricing NONE = new Pricing(0, null);

        public final double price;
        public final String currency;

        public Pricing(double price, String currency) {
            this.price = price;
            this.currency = currency;
        }
    }

    /** What the user has of a product, with the label that says so. */
    public enum Kind {
        DEMO("license_kind_demo"),
        FULL("license_kind_full");

        public final String label;

        Kind(String labelName) {
            // Looked up once, when Kind is first used. A later language change does not update the
            // label.
            label = ResourceUtils.getStringByName(labelName);
        }
    }
}
