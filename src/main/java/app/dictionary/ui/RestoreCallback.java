/*
 * Handles the end of a purchase restore: a restore that lacks the product is treated as an empty
 * one, and either way the upgrade dialog opens only while the activity is still active.
 */
package app.dictionary.ui;

import app.catalog.Product2;
import app.purchase.PurchaseRestorer;

import com.torvibex.ActionBarActivity;

import java.util.HashSet;

/**
 * The end of DictionaryGroup's upgrade restore: when it finds no purchase, the upgrade steps show.
 */
public class RestoreCallback implements PurchaseRestorer.RestoreResultListener {
    public final Product2 product;
    public final ActionBarActivity activity;

    public RestoreCallback(DictionaryGroup settings, Product2 product, ActionBarActivity activity) {
        this.product = product;
        this.activity = activity;
    }

    @Override
    public void onPurchasesFound(HashSet<Product2> restored) {
        // Restoring the product itself ends the flow with no dialog.
        if (!restored.contains(product)) {
            onEmpty();
        }
    }

    @Override
    public void onEmpty() {
        // This guards against showing the dialog over a finished screen.
        if (activity.isActive()) {
            DictionaryGroup.showUpgradeDialog(activity);
        }
    }
}
