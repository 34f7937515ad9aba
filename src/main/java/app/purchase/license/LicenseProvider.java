package app.purchase.license;

import android.app.Application;

import app.billing.BillingModels;
import app.catalog.Product2;

/**
 * Licences that come with a user account. The base has no account: it registers nothing. The
 * settings profile's createHelper() chooses the provider of this edition.
 */
public class LicenseProvider {
    public static LicenseProvider instance = new LicenseProvider();

    /** Registers a purchase with the account. */
    public void activatePurchase(Application app, Product2 product, BillingModels.InAppItem item) {
    }
}
