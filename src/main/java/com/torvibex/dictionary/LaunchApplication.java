package com.torvibex.dictionary;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import app.catalog.Product2;
import app.dictionary.ui.AppSettings;
import app.license.LicenseManager;

/**
 * The application class. Static initialisers elsewhere (SearchPrefs, CatalogFilter, ProductCatalog)
 * read {@link #instance} and {@link #appContext}, so both are set first thing in onCreate; then the
 * settings profile is made. Nothing here touches the dictionary engine.
 */
public class LaunchApplication extends Application {
    public static LaunchApplication instance;
    public static Context appContext;

    /** The product whose dictionary the user works with; none until one is opened. */
    private static Product2 currentProduct;
    private static boolean restarting;

    /** Which base of a product is used: its demo or its full dictionary. */
    public enum BaseMode {
        FULL,
        DEMO;

        /** The demo base while the product is locked, the full one once it is licensed. */
        public static BaseMode from(Product2 product) {
            return product.isLocked() ? DEMO : FULL;
        }
    }

    @Override
    public void onCreate() {
        instance = this;
        appContext = getApplicationContext();
        super.onCreate();
        AppSettings.instance = new AppSettings();
    }

    public static Product2 getCurrentProduct() {
        return currentProduct;
    }

    public static void setCurrentProduct(Product2 product) {
        currentProduct = product;
    }

    /** A product is chosen and the user may use it. */
    public static boolean isReady() {
        return currentProduct != null && currentProduct.isAvailable();
    }

    public static boolean isRestarting() {
        return restarting;
    }

    /** The current product is owned and the licence check allows the app. */
    public static boolean isFullVersion() {
        return currentProduct != null && currentProduct.isOwned() && LicenseManager.isAllowed();
    }

    public static boolean isDemo() {
        return !isFullVersion();
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
