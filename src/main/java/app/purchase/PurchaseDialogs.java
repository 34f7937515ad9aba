package app.purchase;

import app.catalog.Product2;

import com.torvibex.dictionary.LaunchApplication;

/**
 * The purchase and product dialogs and what they remember.
 */
public final class PurchaseDialogs {
    /** A dictionary whose update is being downloaded, to open again once it is in. */
    public static Product2 pendingProduct;

    private PurchaseDialogs() {
    }

    /** A size in scaled pixels as device pixels. */
    public static float getScaledSize(int sp) {
        return sp * LaunchApplication.getAppResources().getDisplayMetrics().scaledDensity;
    }
}
