package app.purchase;

import android.content.SharedPreferences;

import app.catalog.Product2;

import com.torvibex.dictionary.LaunchApplication;

/**
 * How a product is licensed. A licence comes only from a stored record of a purchase, a serial or
 * an account; a product without one is UNKNOWN.
 */
public enum LicenseState {
    UNKNOWN,
    IN_APP,
    MARKET,
    SERIAL,
    IVS_SERIAL,
    FULLPACK;

    static final String RECORD_PREFIX = "license_";

    public static LicenseState typeOf(Product2 product) {
        String stored = records().getString(RECORD_PREFIX + product.id, null);
        return stored == null ? UNKNOWN : valueOf(stored);
    }

    public static LicenseInfo getLicenseInfo(Product2 product) {
        return new LicenseInfo(typeOf(product));
    }

    /** The licence with the product's discount applied, when it has one. */
    public static LicenseInfo stateOf(Product2 product) {
        return product.getLicense();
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
            this.count = 0;
        }

        /** The licence of a discounted offer: the original product's state. */
        public LicenseInfo(LicenseState state, LicenseState discountedState) {
            this.state = state;
            this.count = 1;
        }
    }
}
